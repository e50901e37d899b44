/*
 * Shows a tappable banner with a pulsing fox avatar, a speech bubble holding one encouragement
 * line in the chosen language, and a fixed column of emoji badges. A remembered index picks the
 * line; each tap moves it to the next one and wraps back to the first after the last. The message
 * lists are rebuilt on every recomposition, so the current player name and level always appear in
 * the text. An infinite transition scales the avatar on its own schedule, apart from the taps.
 * isDarkMode alone switches the gradient, border, bubble and text colors.
 */
package com.example.common.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.common.model.AppLanguage
import com.example.ui.theme.AmberAccent
import com.example.ui.theme.EmeraldPrimary

/**
 * Inputs are not checked: playerName and levelNumber go into the text exactly as given. The
 * caller's modifier comes before the card's own fillMaxWidth and padding.
 */
@Composable
fun KidsMascotBanner(
    levelNumber: Int,
    playerName: String,
    language: AppLanguage,
    isDarkMode: Boolean,
    modifier: Modifier = Modifier
) {
    // Starts at 0, so the first line shown is the one that greets the player by name. Because it
    // is kept with remember, the index lasts across recompositions but starts again whenever the
    // banner leaves and re-enters the composition.
    var cheerIndex by remember { mutableIntStateOf(0) }

    val infiniteTransition = rememberInfiniteTransition(label = "mascot_bob")
    // Scale runs from 0.96 to 1.04 over 1200 ms. Reverse mode eases it back down rather than
    // jumping, so one full pulse takes 2400 ms.
    val bounce by infiniteTransition.animateFloat(
        initialValue = 0.96f,
        targetValue = 1.04f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "bounce"
    )

    // Every language list has four entries in the same order: a name greeting, a general cheer, a
    // level cheer, then a general cheer. Because of this, a given index shows the same kind of
    // message in any language.
    val trCheers = listOf(
        "Harika gidiyorsun $playerName! Kutuları doldur, yıldızları topla! ⭐",
        "Zekice bir hamle! Matematik seninle çok eğlenceli! 🚀",
        "Seviye $levelNumber bulmacasını çözebilirsin! Haydi başaralım! 🏆",
        "Süpersin! Her doğru denklem zihnini güçlendiriyor! 💡"
    )
    val enCheers = listOf(
        "You're doing great $playerName! Fill the boxes, collect stars! ⭐",
        "Brilliant move! Math is super fun with you! 🚀",
        "You can solve Level $levelNumber! Let's do it! 🏆",
        "Awesome! Every correct math equation sharpens your brain! 💡"
    )
    val deCheers = listOf(
        "Super Leistung $playerName! Fülle die Felder und sammle Sterne! ⭐",
        "Schlaue Rechnung! Mathe macht richtig Spaß! 🚀",
        "Du schaffst Level $levelNumber! Los geht's! 🏆",
        "Klasse! Jede gelöste Gleichung stärkt dein Denken! 💡"
    )
    val frCheers = listOf(
        "Bravo $playerName ! Remplis les cases et gagne des étoiles ! ⭐",
        "Très astucieux ! Les maths sont super amusantes ! 🚀",
        "Tu peux résoudre le niveau $levelNumber ! C'est parti ! 🏆",
        "Génial ! Chaque bonne équation renforce ton cerveau ! 💡"
    )

    // The when is used as a value, so it must cover every AppLanguage entry. A new language needs
    // its own branch and list here.
    val cheersList = when (language) {
        AppLanguage.TR -> trCheers
        AppLanguage.EN -> enCheers
        AppLanguage.DE -> deCheers
        AppLanguage.FR -> frCheers
    }

    // The modulo keeps the lookup inside the list even if the index is larger than the list size.
    // For example, an index of 5 with four entries selects entry 1.
    val currentMessage = cheersList[cheerIndex % cheersList.size]

    // Brush.horizontalGradient below draws these colors from left to right.
    val gradientColors = if (isDarkMode) {
        listOf(Color(0xFF1B382B), Color(0xFF162A20))
    } else {
        listOf(Color(0xFFE8F8F0), Color(0xFFD3EFE0))
    }

    val textColor = if (isDarkMode) Color(0xFFF1F5F9) else Color(0xFF0F172A)
    val bubbleBg = if (isDarkMode) Color(0xFF223B2F) else Color.White

    // The card's container is transparent so that the gradient drawn by the modifier chain shows
    // through. Padding comes before clip and background, so it acts as an outer margin that the
    // gradient does not fill. Clip comes before background, so the gradient corners follow the 18
    // dp shape. The click step wraps the index: from 3 it goes to (3 + 1) % 4 = 0. The test tag
    // lets UI tests find the banner.
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        border = BorderStroke(1.dp, if (isDarkMode) Color(0xFF2D4E3E) else Color(0xFFBBE5D0)),
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Brush.horizontalGradient(gradientColors))
            .clickable { cheerIndex = (cheerIndex + 1) % cheersList.size }
            .testTag("kids_mascot_banner")
    ) {
        // The avatar uses size(46.dp) before scale(bounce). Scaling changes only how it is drawn,
        // roughly 44.2 to 47.8 dp, so the bubble and badges next to it never move.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Mascot Avatar bubble
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .scale(bounce)
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            listOf(Color(0xFFFEF08A), Color(0xFFF59E0B))
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                // An emoji in a text element serves as the mascot instead of an image resource.
                Text(text = "🦊", fontSize = 26.sp)
            }

            Spacer(modifier = Modifier.width(10.dp))

            // Speech cheer message bubble
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = bubbleBg,
                border = BorderStroke(1.dp, if (isDarkMode) Color(0xFF334E3E) else Color(0xFFE2E8F0)),
                modifier = Modifier.weight(1f)
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // contentDescription is null, so accessibility services treat this sparkle
                    // icon as decoration only.
                    Icon(
                        imageVector = Icons.Default.AutoAwesome,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = AmberAccent
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    // lineHeight is set to 16 sp so that wrapped lines stay compact inside the 6
                    // dp vertical padding.
                    Text(
                        text = currentMessage,
                        color = textColor,
                        fontWeight = FontWeight.Medium,
                        fontSize = 12.sp,
                        lineHeight = 16.sp
                    )
                }
            }

            Spacer(modifier = Modifier.width(6.dp))

            // Decorative Stars Stack
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The two badges show fixed text and do not change with the level, the player or
                // the taps.
                Surface(
                    color = EmeraldPrimary.copy(alpha = 0.15f),
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.padding(2.dp)
                ) {
                    Text(
                        text = "✨ ⭐",
                        fontSize = 12.sp
                    )
                }
                // This badge uses a slightly stronger tint (alpha 0.2) than the emerald one above
                // it (alpha 0.15), and both keep the 2 dp padding and 8 dp rounded corners.
                Surface(
                    color = AmberAccent.copy(alpha = 0.2f),
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.padding(2.dp)
                ) {
                    Text(
                        text = "🌟 🥈",
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
