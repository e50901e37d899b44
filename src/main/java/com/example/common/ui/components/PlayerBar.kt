/*
 * Draws the active PlayerProfile as one tappable rounded card: its avatar, its name, its best
 * level formatted into a localized record line, and its total score. It keeps no state. It reads
 * the profile fields and currentLanguage on every recomposition and passes any tap on the card to
 * onClick, which the caller uses to open the profile dialog. The colours depend only on
 * isDarkMode.
 */
package com.example.common.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.common.i18n.Localization
import com.example.common.model.AppLanguage
import com.example.common.model.PlayerProfile
import com.example.ui.theme.AmberAccent
import com.example.ui.theme.EmeraldPrimary

/**
 * The active player's pill: avatar, name, record and total score. Tapping it opens the player
 * profiles.
 */
@Composable
fun PlayerBar(
    activePlayer: PlayerProfile,
    currentLanguage: AppLanguage,
    isDarkMode: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Dark mode takes the first value of each pair. subTextColor is used both for the placeholder
    // shown when the name is blank and as the muted tone.
    val bgColor = if (isDarkMode) Color(0xFF14221B) else Color.White
    val textColor = if (isDarkMode) Color(0xFFF1F5F9) else Color(0xFF0F172A)
    val subTextColor = if (isDarkMode) Color(0xFF94A3B8) else Color(0xFF64748B)

    // Padding comes before clip and clickable. The 12dp/4dp margin therefore lies outside the tap
    // area, and the ripple is clipped to the same 16dp corners as the Surface shape.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .testTag("player_bar"),
        shape = RoundedCornerShape(16.dp),
        color = bgColor,
        shadowElevation = 1.dp
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The avatar string is drawn as text, centred in a 38dp circle filled with emerald at
            // 15% alpha.
            Surface(modifier = Modifier.size(38.dp), shape = CircleShape, color = EmeraldPrimary.copy(alpha = 0.15f)) {
                Box(contentAlignment = Alignment.Center) {
                    Text(text = activePlayer.avatar, fontSize = 20.sp)
                }
            }
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) gives the name and record column whatever width the avatar and the score
            // group leave.
            Column(modifier = Modifier.weight(1f)) {
                // A blank name shows the enter_your_name placeholder, as in the profiles dialog
                Text(
                    text = activePlayer.name.takeIf { it.isNotBlank() } ?: Localization.string("enter_your_name", currentLanguage),
                    color = if (activePlayer.name.isNotBlank()) textColor else subTextColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                // The localized pattern must hold exactly one specifier that accepts
                // highestLevelReached. String.format without a locale argument formats with the
                // device's default locale.
                Text(
                    text = String.format(Localization.string("player_record", currentLanguage), activePlayer.highestLevelReached),
                    color = AmberAccent,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // The score group keeps its natural width at the end, with 4dp between the star, the
            // text and the swap icon.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This star is decorative, so it has a null contentDescription and screen readers
                // skip it.
                Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(16.dp), tint = AmberAccent)
                // Joins the localized label, ": " and the total. For example, a totalScore of 120
                // gives "<label>: 120".
                Text(
                    text = "${Localization.string("score", currentLanguage)}: ${activePlayer.totalScore}",
                    color = textColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.testTag("player_bar_score")
                )
                // This icon has no click handler of its own; taps go to the card's clickable. Its
                // description is the only spoken hint that the card switches players.
                Icon(
                    Icons.Default.SwapHoriz,
                    contentDescription = Localization.string("switch_player", currentLanguage),
                    modifier = Modifier.size(20.dp),
                    tint = EmeraldPrimary
                )
            }
        }
    }
}
