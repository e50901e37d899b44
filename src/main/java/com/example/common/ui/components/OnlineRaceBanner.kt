/*
 * Draws a full-width tappable banner for the online race: a group icon, a localized title and
 * description, and a forward arrow, colored by isDarkMode. The whole surface is one touch target.
 * It keeps no state, and a tap only calls onOpenLobby.
 */
package com.example.common.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Groups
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
import com.example.ui.theme.BlueAccent

/**
 * Tapping the banner opens the online race lobby.
 */
@Composable
fun OnlineRaceBanner(
    currentLanguage: AppLanguage,
    isDarkMode: Boolean,
    onOpenLobby: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, so its settings wrap everything. Padding before clip and
    // clickable keeps the outer margin out of the touch area, and clip before clickable makes the
    // ripple follow the 12 dp corners.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onOpenLobby)
            .testTag("online_race_banner"),
        shape = RoundedCornerShape(12.dp),
        color = if (isDarkMode) Color(0xFF12202B) else Color(0xFFE0F2FE)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both icons are decorative with null content descriptions, so the two texts carry the
            // meaning.
            Icon(Icons.Default.Groups, contentDescription = null, modifier = Modifier.size(26.dp), tint = BlueAccent)
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) gives the text column whatever width is left between the two icons, which
            // keeps the arrow at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = Localization.string("multiplayer_title", currentLanguage),
                    color = if (isDarkMode) Color(0xFFE2E8F0) else Color(0xFF0C4A6E),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                // A lineHeight of 13 sp keeps the 10 sp description compact when it wraps onto
                // several lines.
                Text(
                    text = Localization.string("multiplayer_desc", currentLanguage),
                    color = if (isDarkMode) Color(0xFF94A3B8) else Color(0xFF475569),
                    fontSize = 10.sp,
                    lineHeight = 13.sp
                )
            }
            Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(18.dp), tint = BlueAccent)
        }
    }
}
