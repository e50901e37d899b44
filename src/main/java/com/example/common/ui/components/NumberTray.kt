/*
 * Renders the number tray: a wrapping set of 54 dp chips built from trayNumbersWithCounts, each
 * showing its number and a ×count badge, followed by clear and shuffle buttons. It holds no state.
 * The selection, the counts, and whether the selected cell has a value all arrive as parameters,
 * and every tap goes out through a callback. Chips appear in the map's own iteration order, so any
 * reordering has to come from a new map passed by the caller. FlowRow decides how many chips fit
 * on each line from the available width.
 */
package com.example.common.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.common.i18n.Localization
import com.example.common.model.AppLanguage
import com.example.ui.theme.AmberAccent
import com.example.ui.theme.EmeraldPrimary

/**
 * The numbers to place, in the map's order with their counts, then the clear and shuffle buttons.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NumberTray(
    trayNumbersWithCounts: Map<Int, Int>,
    selectedTrayNumber: Int?,
    selectedCellHasValue: Boolean,
    currentLanguage: AppLanguage,
    isDarkMode: Boolean,
    onTrayNumberClicked: (Int) -> Unit,
    onClearSelectedCell: () -> Unit,
    onShuffleTray: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each palette has four colors: panel, chip, main text and secondary text. The selected state
    // uses EmeraldPrimary in both modes.
    val bgColor = if (isDarkMode) Color(0xFF14221B) else Color.White
    val chipBg = if (isDarkMode) Color(0xFF22352C) else Color(0xFFF1F5F9)
    val textColor = if (isDarkMode) Color(0xFFF1F5F9) else Color(0xFF0F172A)
    val subTextColor = if (isDarkMode) Color(0xFF94A3B8) else Color(0xFF64748B)

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .testTag("number_tray"),
        shape = RoundedCornerShape(18.dp),
        color = bgColor,
        shadowElevation = 2.dp
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = Localization.string("select_tile_first", currentLanguage),
                color = subTextColor,
                fontSize = 12.sp
            )
            Spacer(modifier = Modifier.height(8.dp))
            // spacedBy with CenterHorizontally centers each wrapped line and keeps 8 dp gaps both
            // across and between lines.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each key becomes one chip, so a number appears once however many copies remain.
                // For example, {3 to 2, 5 to 0} shows 3 with ×2 as active, and 5 with ×0 as faded
                // and unclickable.
                trayNumbersWithCounts.forEach { (number, count) ->
                    val isSelected = number == selectedTrayNumber
                    // A spent number stays in its place, faded and not clickable
                    val isSpent = count <= 0
                    // Modifier order matters here. alpha fades the whole chip, clip before
                    // clickable keeps the ripple inside the rounded corners, and clickable with
                    // enabled = false ignores taps on spent chips.
                    Surface(
                        modifier = Modifier
                            .size(54.dp)
                            .alpha(if (isSpent) 0.35f else 1f)
                            .clip(RoundedCornerShape(14.dp))
                            .clickable(enabled = !isSpent) { onTrayNumberClicked(number) }
                            .testTag("tray_number_$number"),
                        shape = RoundedCornerShape(14.dp),
                        color = if (isSelected) EmeraldPrimary else chipBg,
                        border = BorderStroke(if (isSelected) 2.dp else 1.dp, if (isSelected) EmeraldPrimary else subTextColor.copy(alpha = 0.3f))
                    ) {
                        // The Box centers the number and lets the badge align to its own corner.
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                text = number.toString(),
                                color = if (isSelected) Color.White else textColor,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // The badge sits in the bottom-right corner; for example, count 3
                            // prints ×3. It is white on a selected chip and amber otherwise.
                            Text(
                                text = "×$count",
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(end = 4.dp, bottom = 2.dp),
                                color = if (isSelected) Color.White else AmberAccent,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Enabled only while selectedCellHasValue is true, so onClearSelectedCell cannot
                // be triggered when the caller reports no value in the selected cell.
                OutlinedButton(
                    onClick = onClearSelectedCell,
                    enabled = selectedCellHasValue,
                    modifier = Modifier.testTag("clear_cell_button"),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Icon(Icons.AutoMirrored.Filled.Backspace, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(text = Localization.string("clear_cell", currentLanguage), fontSize = 13.sp)
                }
                // Shuffle is always enabled. What happens to the tray is left entirely to
                // onShuffleTray.
                OutlinedButton(
                    onClick = onShuffleTray,
                    modifier = Modifier.testTag("shuffle_tray_button"),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Icon(Icons.Default.Shuffle, contentDescription = null, modifier = Modifier.size(16.dp), tint = EmeraldPrimary)
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(text = Localization.string("shuffle_tray", currentLanguage), color = EmeraldPrimary, fontSize = 13.sp)
                }
            }
        }
    }
}
