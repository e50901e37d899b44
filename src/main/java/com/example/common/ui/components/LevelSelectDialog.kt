/*
 * Shows a modal dialog for picking a level, with levels 1 to 100 split into four tabs of 25.
 * LevelSelectDialog takes level metadata from LevelRepository and filters it to the selected tab's
 * range. It lays the result out in a four-column grid, and LevelGridItem draws each cell. Each
 * cell's lock state, stars and current-level highlight come from the sets and map the caller
 * passes in. The dialog keeps only the selected tab index as state; level picks and closes go back
 * through the onLevelSelected and onDismiss callbacks.
 */
package com.example.common.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.common.engine.LevelRepository
import com.example.common.i18n.Localization
import com.example.common.model.AppLanguage
import com.example.common.model.Difficulty
import com.example.ui.theme.AmberAccent
import com.example.ui.theme.EmeraldPrimary

/**
 * Picking a level only calls onLevelSelected and never closes the dialog by itself, so the caller
 * decides whether to dismiss it as well.
 */
@Composable
fun LevelSelectDialog(
    currentLevelNumber: Int,
    completedLevels: Set<Int>,
    levelStars: Map<Int, Int>,
    language: AppLanguage,
    isDarkMode: Boolean,
    onLevelSelected: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    // Each entry is destructured below as a pair of level number and Difficulty; entries whose
    // number lies outside 1..100 match no tab and never appear.
    val levelsMeta = LevelRepository.allLevelsMeta
    // Both the tab labels and the grid filter come from these ranges, so editing one range changes
    // its label and its contents together.
    val tabRanges = listOf(
        1..25, 26..50, 51..75, 76..100
    )
    
    // Find which tab contains the current level
    val initialTab = tabRanges.indexOfFirst { currentLevelNumber in it }.coerceAtLeast(0)
    // remember computes the initial tab only on first composition, so a later change to
    // currentLevelNumber does not move the tab; a level such as 130 matches no range, indexOfFirst
    // gives -1, and coerceAtLeast turns that into tab 0.
    var selectedTab by remember { mutableIntStateOf(initialTab) }

    // This is recomputed on every recomposition and keeps the repository's order; with selectedTab
    // 2 it holds the entries for levels 51 to 75.
    val currentRangeLevels = levelsMeta.filter { it.first in tabRanges[selectedTab] }

    // A back press or a tap outside the card calls the same onDismiss that the close button uses.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)
                .testTag("level_select_dialog"),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isDarkMode) Color(0xFF14221B) else Color.White
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The "(1-100)" suffix is fixed text and does not follow tabRanges.
                    Text(
                        text = Localization.string("levels_menu", language) + " (1-100)",
                        style = MaterialTheme.typography.titleLarge.copy(
                            color = if (isDarkMode) Color.White else Color(0xFF0F172A),
                            fontWeight = FontWeight.Bold
                        )
                    )
                    IconButton(onClick = onDismiss) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = Localization.string("close", language),
                            tint = if (isDarkMode) Color(0xFF94A3B8) else Color(0xFF64748B)
                        )
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                // Tabs to organize 100 levels
                TabRow(
                    selectedTabIndex = selectedTab,
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .fillMaxWidth(),
                    containerColor = if (isDarkMode) Color(0xFF1B2E24) else Color(0xFFF1F5F9),
                    contentColor = EmeraldPrimary
                ) {
                    // Each range becomes one Tab labelled from its bounds, for example "26-50"; a
                    // tap only changes selectedTab, which re-filters currentRangeLevels on the
                    // next recomposition.
                    tabRanges.forEachIndexed { index, range ->
                        Tab(
                            selected = selectedTab == index,
                            onClick = { selectedTab = index },
                            text = {
                                Text(
                                    text = "${range.first}-${range.last}",
                                    fontSize = 11.sp,
                                    fontWeight = if (selectedTab == index) FontWeight.Bold else FontWeight.Normal
                                )
                            }
                        )
                    }
                }

                Spacer(modifier = Modifier.height(10.dp))

                // Four-column grid of the levels in the selected range
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(340.dp),
                    contentPadding = PaddingValues(4.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Items are keyed by position, and each metadata pair is destructured into the
                    // level number and its difficulty.
                    items(currentRangeLevels) { (num, diff) ->
                        val isUnlocked = completedLevels.isEmpty() || num in completedLevels || num == (completedLevels.maxOrNull() ?: 0) + 1
                        // In LevelGridItem the current flag takes precedence over lock state for
                        // colours, so a locked current level still gets the emerald tile.
                        val isCurrent = num == currentLevelNumber
                        // A level missing from levelStars counts as zero stars and shows three
                        // outlines.
                        val stars = levelStars[num] ?: 0

                        LevelGridItem(
                            levelNumber = num,
                            difficulty = diff,
                            isUnlocked = isUnlocked,
                            isCurrent = isCurrent,
                            stars = stars,
                            isDarkMode = isDarkMode,
                            onClick = { onLevelSelected(num) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one 72dp tile; its background, text and border colours follow the order current, then
 * unlocked, then locked, in both light and dark themes.
 */
@Composable
private fun LevelGridItem(
    levelNumber: Int,
    difficulty: Difficulty,
    isUnlocked: Boolean,
    isCurrent: Boolean,
    stars: Int,
    isDarkMode: Boolean,
    onClick: () -> Unit
) {
    // when takes the first true branch, so isCurrent overrides isUnlocked.
    val bgColor = when {
        isCurrent -> EmeraldPrimary
        isUnlocked -> if (isDarkMode) Color(0xFF1E3228) else Color(0xFFF1F5F9)
        else -> if (isDarkMode) Color(0xFF16231D) else Color(0xFFE2E8F0)
    }

    // The locked branch's shade is also the tint of the lock icon drawn below.
    val textColor = when {
        isCurrent -> Color.White
        isUnlocked -> if (isDarkMode) Color(0xFFF8FAFC) else Color(0xFF0F172A)
        else -> if (isDarkMode) Color(0xFF475E52) else Color(0xFF94A3B8)
    }

    val shape = RoundedCornerShape(14.dp)
    // The current tile gets a 2dp emerald border; all other tiles get a 1dp neutral one.
    val border = BorderStroke(
        width = if (isCurrent) 2.dp else 1.dp,
        color = if (isCurrent) EmeraldPrimary else if (isDarkMode) Color(0xFF284033) else Color(0xFFCBD5E1)
    )

    // clip comes before clickable so the press ripple stays inside the rounded corners. clickable
    // is disabled for locked tiles, so taps on them never reach onClick. The tag is built per
    // level, for example "level_item_42".
    Surface(
        modifier = Modifier
            .size(72.dp)
            .clip(RoundedCornerShape(14.dp))
            .clickable(enabled = isUnlocked, onClick = onClick)
            .testTag("level_item_$levelNumber"),
        shape = shape,
        color = bgColor,
        border = border
    ) {
        Column(
            modifier = Modifier.padding(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Locked tiles hide the number and stars and show only a lock.
            if (isUnlocked) {
                Text(
                    text = levelNumber.toString(),
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = textColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
                
                // Three mini stars, filled up to the earned count
                Row(
                    horizontalArrangement = Arrangement.spacedBy(1.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Star i is filled when i <= stars. With stars = 2, icons 1 and 2 are filled
                    // and icon 3 is an outline; values above 3 fill all three, and 0 or less fills
                    // none.
                    for (i in 1..3) {
                        Icon(
                            imageVector = if (i <= stars) Icons.Default.Star else Icons.Outlined.StarBorder,
                            contentDescription = null,
                            modifier = Modifier.size(11.dp),
                            tint = if (isCurrent) {
                                // The current tile sits on the emerald background, so it uses its
                                // own lighter tints in place of AmberAccent and the grey outline.
                                if (i <= stars) Color(0xFFFEF08A) else Color.White.copy(alpha = 0.5f)
                            } else {
                                // Tiles that are not current use the amber fill and a grey outline
                                // on their neutral background.
                                if (i <= stars) AmberAccent else Color(0xFFCBD5E1)
                            }
                        )
                    }
                }
            } else {
                // The lock takes textColor, which for a locked tile is the muted locked shade, or
                // white when the tile is also current.
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = "Locked",
                    modifier = Modifier.size(20.dp),
                    tint = textColor
                )
            }
        }
    }
}
