/*
 * Builds the end-of-level card as a plain Compose Dialog holding a Card. The card shows a title,
 * the level number, a row of three stars, the score and the formatted time, then a full-width
 * next-level button and a row with home and share. The caller supplies every number and every
 * action as parameters, so the composable keeps no state. Everything inside one column is centered
 * horizontally, and the buttons stretch to the card's width.
 */
package com.example.common.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.example.common.i18n.Localization
import com.example.common.model.AppLanguage
import com.example.ui.theme.AmberAccent
import com.example.ui.theme.EmeraldPrimary

/**
 * Shown when every equation holds: stars, score and time, then next level, home and share.
 * Dismissing it moves on like next level.
 */
@Composable
fun LevelCompletedDialog(
    levelNumber: Int,
    earnedStars: Int,
    earnedScore: Int,
    secondsElapsed: Int,
    currentLanguage: AppLanguage,
    isDarkMode: Boolean,
    onPlayNext: () -> Unit,
    onBackToHome: () -> Unit,
    onShareResult: () -> Unit,
    onNextLevel: () -> Unit
) {
    // Formatted as GameControlBar formats its timer
    val timeFormatted = String.format("%02d:%02d", secondsElapsed / 60, secondsElapsed % 60)
    // These are the same text and subtext values as the help dialog. Only the card's container
    // color is set separately per mode.
    val textColor = if (isDarkMode) Color(0xFFF1F5F9) else Color(0xFF0F172A)
    val subTextColor = if (isDarkMode) Color(0xFF94A3B8) else Color(0xFF64748B)

    // Back or a tap outside calls onNextLevel, while the next-level button below calls onPlayNext.
    // The two only behave alike if the caller passes matching lambdas.
    Dialog(onDismissRequest = onNextLevel) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("level_completed_dialog"),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isDarkMode) Color(0xFF14221B) else Color.White
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = Localization.string("level_completed", currentLanguage),
                    color = EmeraldPrimary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                // The localized word and the number are joined with a space. For example,
                // levelNumber 7 gives that word followed by 7.
                Text(
                    text = "${Localization.string("level", currentLanguage)} $levelNumber",
                    color = textColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = Localization.string("congratulations", currentLanguage),
                    color = subTextColor,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Exactly three icons are always drawn. With earnedStars = 2, stars 1 and 2
                    // are filled amber and tagged earned_star_1 and earned_star_2, and star 3 is a
                    // gray outline tagged empty_star_3. Values above 3 fill all three, and zero or
                    // less fills none. Only earned stars get a content description.
                    for (i in 1..3) {
                        Icon(
                            imageVector = if (i <= earnedStars) Icons.Default.Star else Icons.Outlined.StarBorder,
                            contentDescription = if (i <= earnedStars) Localization.string("stars", currentLanguage) else null,
                            modifier = Modifier
                                .size(44.dp)
                                .testTag(if (i <= earnedStars) "earned_star_$i" else "empty_star_$i"),
                            tint = if (i <= earnedStars) AmberAccent else Color(0xFFCBD5E1)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                // The test tag lets UI tests read the score, which is printed as passed with no
                // formatting.
                Text(
                    text = "${Localization.string("score", currentLanguage)}: $earnedScore",
                    color = textColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.testTag("completed_score_text")
                )
                // With secondsElapsed = 125, the time reads 02:05, since 125 / 60 = 2 and 125 % 60
                // = 5. %02d only pads, so 6000 seconds or more gives three minute digits.
                Text(
                    text = "${Localization.string("time", currentLanguage)}: $timeFormatted",
                    color = subTextColor,
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(16.dp))
                // The primary action takes the full width above the row of secondary actions.
                Button(
                    onClick = onPlayNext,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("next_level_button"),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = EmeraldPrimary)
                ) {
                    Text(text = Localization.string("next_level", currentLanguage), fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.height(8.dp))
                // weight(1f) on each outlined button splits the row evenly between home and share.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    OutlinedButton(
                        onClick = onBackToHome,
                        modifier = Modifier
                            .weight(1f)
                            .testTag("completed_home_button"),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Icon(Icons.Default.Home, contentDescription = null, modifier = Modifier.size(16.dp))
                        Text(text = Localization.string("home", currentLanguage), fontSize = 12.sp)
                    }
                    OutlinedButton(
                        onClick = onShareResult,
                        modifier = Modifier
                            .weight(1f)
                            .testTag("share_result_button"),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(16.dp))
                        // The share button reuses the share_app string key for its label.
                        Text(text = Localization.string("share_app", currentLanguage), fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
