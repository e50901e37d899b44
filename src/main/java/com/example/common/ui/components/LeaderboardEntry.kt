/*
 * Shows a dialog that ranks the given players by score, with the active player's stored score
 * replaced by totalScore. Entries are built in three passes. The first maps each player to an
 * entry coloured by its list position. The second sorts by score, highest first. The third numbers
 * ranks 1..n from the sorted position. The dialog then draws one row per entry. The user's row
 * gets a border, bold text and a localized suffix, and rank 1 is shown in amber. Tapping outside
 * and pressing the close button both call onDismiss.
 */
package com.example.common.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.example.ui.theme.ThemeSwatches

/**
 * Entries are created with rank 0, and the real rank is filled in by copy after sorting. isUser
 * marks the row that is highlighted.
 */
private data class LeaderboardEntry(
    val rank: Int,
    val name: String,
    val score: Int,
    val avatarColor: Color,
    val isUser: Boolean
)

/**
 * The week's competition: every player ranked by total score, the active player's row taking
 * totalScore.
 */
@Composable
fun CompetitionLeaderboardDialog(
    totalScore: Int,
    players: List<PlayerProfile>,
    activePlayer: PlayerProfile,
    currentLanguage: AppLanguage,
    isDarkMode: Boolean,
    onDismiss: () -> Unit
) {
    /**
     * These three colours, like the dialog's container colour at the end, switch only on
     * isDarkMode.
     */
    val textColor = if (isDarkMode) Color(0xFFF1F5F9) else Color(0xFF0F172A)
    val subTextColor = if (isDarkMode) Color(0xFF94A3B8) else Color(0xFF64748B)
    val rowBg = if (isDarkMode) Color(0xFF22362C) else Color(0xFFF8FAFC)

    // Each player keeps the swatch colour of its place in the list; rank follows the score.
    val entries = players
        .mapIndexed { index, p ->
            val isUser = p.id == activePlayer.id
            // Every player whose id equals the active player's id counts as the user and shows
            // totalScore in place of its stored score. Blank names fall back to a localized
            // string. The swatch index wraps: with 5 swatches, the player at index 6 gets swatch
            // 1. sortedByDescending keeps list order for ties, and ranks are unique, so scores 50,
            // 50, 30 get ranks 1, 2, 3 rather than a shared first place.
            LeaderboardEntry(
                rank = 0,
                name = p.name.ifBlank { Localization.string("enter_your_name", currentLanguage) },
                score = if (isUser) totalScore else p.totalScore,
                avatarColor = ThemeSwatches[index % ThemeSwatches.size].color,
                isUser = isUser
            )
        }
        .sortedByDescending { it.score }
        .mapIndexed { index, entry -> entry.copy(rank = index + 1) }

    /**
     * The dialog tag and the per-row tags built from unique ranks give tests one stable handle for
     * each row.
     */
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("competition_dialog"),
        title = {
            Column {
                Text(
                    text = Localization.string("competition_title", currentLanguage),
                    color = textColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(text = Localization.string("competition_desc", currentLanguage), color = subTextColor, fontSize = 12.sp)
            }
        },
        text = {
            Column {
                Text(
                    text = Localization.string("leaderboard", currentLanguage),
                    color = EmeraldPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(6.dp))
                // An empty player list leaves only the heading. If the active player's id is not
                // in the list, no row is highlighted and totalScore is not shown.
                entries.forEach { entry ->
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 3.dp)
                            .testTag("leaderboard_row_${entry.rank}"),
                        shape = RoundedCornerShape(12.dp),
                        color = rowBg,
                        border = if (entry.isUser) BorderStroke(2.dp, EmeraldPrimary) else null
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // Only rank 1 is amber. Because ranks are unique, a tied second player
                            // stays grey.
                            Text(
                                text = "#${entry.rank}",
                                color = if (entry.rank == 1) AmberAccent else subTextColor,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Surface(modifier = Modifier.size(28.dp), shape = CircleShape, color = entry.avatarColor) {
                                Box(contentAlignment = Alignment.Center) {
                                    // The fallback above keeps names non-blank, so take(1)
                                    // normally yields one character, shown uppercased as the
                                    // avatar letter.
                                    Text(text = entry.name.take(1).uppercase(), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                            Spacer(modifier = Modifier.width(8.dp))
                            // weight(1f) lets the name take the free space and pushes the score to
                            // the row's end. Only the user's row gets the "(you)" suffix.
                            Text(
                                text = if (entry.isUser) "${entry.name} (${Localization.string("you", currentLanguage)})" else entry.name,
                                color = textColor,
                                fontSize = 14.sp,
                                fontWeight = if (entry.isUser) FontWeight.Bold else FontWeight.Normal,
                                modifier = Modifier.weight(1f)
                            )
                            Text(text = entry.score.toString(), color = EmeraldPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onDismiss,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = EmeraldPrimary)
            ) {
                // The confirm button only dismisses. Nothing is saved or changed from this dialog.
                Text(text = Localization.string("close", currentLanguage), fontWeight = FontWeight.Bold)
            }
        },
        shape = RoundedCornerShape(24.dp),
        containerColor = if (isDarkMode) Color(0xFF16231D) else Color.White
    )
}
