/*
 * Draws a stateless in-game toolbar from values the caller passes in: level number, difficulty,
 * elapsed seconds, undo availability, language and dark-mode flag. Three groups sit in one row:
 * navigation and edit buttons on the left, the level title with a difficulty badge in the middle,
 * and the timer and hint button on the right. Every label and content description comes from
 * Localization.string with the passed language. Button presses are only forwarded to the caller's
 * callbacks, and nothing is remembered between recompositions, so the bar changes only when the
 * caller passes new values.
 */
package com.example.common.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.FormatListNumbered
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import com.example.common.model.Difficulty
import com.example.ui.theme.EmeraldPrimary

/**
 * Compact, icon-based control toolbar:
 * navigation buttons | level title with difficulty badge | timer and hint button
 */
@Composable
fun GameControlBar(
    levelNumber: Int,
    difficulty: Difficulty,
    secondsElapsed: Int,
    canUndo: Boolean,
    language: AppLanguage,
    isDarkMode: Boolean,
    onBackHome: () -> Unit = {},
    onOpenLevelSelect: () -> Unit,
    onUndo: () -> Unit,
    onReset: () -> Unit,
    onHint: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Integer division and remainder split the total into minutes and seconds: 125 gives 2 and 5,
    // formatted as "02:05". Minutes never roll over into hours, so 3725 seconds shows as "62:05".
    // %02d only sets a minimum width, so 100 minutes or more show three digits.
    val minutes = secondsElapsed / 60
    val seconds = secondsElapsed % 60
    val timeFormatted = String.format("%02d:%02d", minutes, seconds)

    // These colors follow only isDarkMode, not MaterialTheme. textColor is used for the title and
    // the timer, and iconColor for the undo, reset and timer icons. The two navigation icons keep
    // EmeraldPrimary in both themes.
    val containerBg = if (isDarkMode) Color(0xFF14221B) else Color.White
    val textColor = if (isDarkMode) Color(0xFFF1F5F9) else Color(0xFF1E293B)
    val iconColor = if (isDarkMode) Color(0xFF94A3B8) else Color(0xFF475569)

    // The caller's modifier is applied first, and fillMaxWidth and padding are chained after it.
    // The 12dp/6dp padding therefore acts as an outer margin around the rounded card, while the
    // Row below adds its own inner padding.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(16.dp),
        color = containerBg,
        shadowElevation = 2.dp
    ) {
        // SpaceBetween pins the left group to the start and the right group to the end. The title
        // column gets equal gaps on both sides, so it is centered between the two groups and not
        // across the whole bar when the groups differ in width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // ── Left group: Navigation icons ──
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back to Home
                IconButton(
                    onClick = onBackHome,
                    modifier = Modifier.size(38.dp).testTag("back_to_home_button")
                ) {
                    // onBackHome defaults to a no-op, so this button is always shown and clickable
                    // even when no handler is supplied. Its tint stays EmeraldPrimary in both
                    // themes.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = Localization.string("back_to_home", language),
                        modifier = Modifier.size(22.dp),
                        tint = EmeraldPrimary
                    )
                }

                // Level Select (hamburger/list)
                IconButton(
                    onClick = onOpenLevelSelect,
                    modifier = Modifier.size(38.dp).testTag("open_levels_menu_button")
                ) {
                    // Like the back button, this button has no enabled flag and a fixed emerald
                    // tint, so it opens level selection at any point in the game.
                    Icon(
                        imageVector = Icons.Default.FormatListNumbered,
                        contentDescription = Localization.string("levels_menu", language),
                        modifier = Modifier.size(22.dp),
                        tint = EmeraldPrimary
                    )
                }

                // Undo
                IconButton(
                    onClick = onUndo,
                    modifier = Modifier.size(38.dp).testTag("undo_button"),
                    enabled = canUndo
                ) {
                    // An IconButton with enabled = false ignores clicks. Because tint is set
                    // explicitly here, the icon would not take IconButton's disabled content
                    // color, so it is dimmed by hand to 35% alpha of iconColor when canUndo is
                    // false.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Undo,
                        contentDescription = Localization.string("undo", language),
                        modifier = Modifier.size(20.dp),
                        tint = if (canUndo) iconColor else iconColor.copy(alpha = 0.35f)
                    )
                }

                // Reset
                IconButton(
                    onClick = onReset,
                    modifier = Modifier.size(38.dp).testTag("reset_button")
                ) {
                    // Reset does not depend on canUndo and stays clickable even when there is
                    // nothing to undo, so onReset can be called at the very start of a level.
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = Localization.string("restart", language),
                        modifier = Modifier.size(20.dp),
                        tint = iconColor
                    )
                }
            }

            // ── Center: Level name + Difficulty badge ──
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // The localized "level" word and the number are joined with a space in that fixed
                // order for every language. The test tag lets UI tests find this text.
                Text(
                    text = "${Localization.string("level", language)} $levelNumber",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = textColor,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    modifier = Modifier.testTag("level_title_text")
                )
                // Difficulty badge
                val badgeBg = when (difficulty) {
                    // Each when is used as an expression and has no else branch, so it must cover
                    // every Difficulty constant. Adding a new difficulty means adding a branch to
                    // both the background and the text color blocks below.
                    Difficulty.EASY -> Color(0xFFD1FAE5)
                    Difficulty.MEDIUM -> Color(0xFFE0F2FE)
                    Difficulty.HARD -> Color(0xFFFEF3C7)
                    Difficulty.EXPERT -> Color(0xFFFEE2E2)
                }
                // The badge background and text colors depend only on difficulty and stay the same
                // in dark mode, unlike the container and title colors above.
                val badgeText = when (difficulty) {
                    Difficulty.EASY -> Color(0xFF065F46)
                    Difficulty.MEDIUM -> Color(0xFF0369A1)
                    Difficulty.HARD -> Color(0xFF92400E)
                    Difficulty.EXPERT -> Color(0xFF991B1B)
                }
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = badgeBg
                ) {
                    // The badge label is looked up with difficulty.labelKey. It is therefore
                    // localized the same way as the other labels, and its width follows the
                    // translated word's length.
                    Text(
                        text = Localization.string(difficulty.labelKey, language),
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = badgeText,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }

            // ── Right group: Time + Hint ──
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Timer — compact
                Row(
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The timer icon is given a localized content description, so accessibility
                    // services can identify the time value that follows.
                    Icon(
                        imageVector = Icons.Default.Timer,
                        contentDescription = Localization.string("time", language),
                        modifier = Modifier.size(16.dp),
                        tint = iconColor
                    )
                    // The timer text shows only the secondsElapsed value passed in. It advances
                    // only when the caller recomposes the bar with a new value, since nothing here
                    // counts time.
                    Text(
                        text = timeFormatted,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = textColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                }

                // Hint button
                Surface(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .clickable(onClick = onHint)
                        .testTag("hint_button"),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFFEF3C7)
                ) {
                    // The enclosing Surface is clipped to the rounded shape before clickable is
                    // applied, so the click ripple stays inside the rounded corners. The hint
                    // button has no enabled state, and its colors are fixed whatever isDarkMode
                    // is.
                    Row(
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon and the text next to it use the same fixed amber color and the
                        // same "hint" string, which keeps the pill looking like one control.
                        Icon(
                            imageVector = Icons.Default.Lightbulb,
                            contentDescription = Localization.string("hint", language),
                            modifier = Modifier.size(17.dp),
                            tint = Color(0xFFB45309)
                        )
                        // The visible label uses a small bold 11sp style. Because this Row has no
                        // fixed width, the pill grows with the length of the translated word.
                        Text(
                            text = Localization.string("hint", language),
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = Color(0xFFB45309),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
            }
        }
    }
}
