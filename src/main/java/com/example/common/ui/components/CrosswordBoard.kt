/*
 * Draws a grid of number and operator cells with Jetpack Compose. CrosswordBoard indexes the cells
 * by position, works out one slot size from the available width, and lays out rows of
 * CrosswordCellView. Each cell view picks its colors, border width and elevation from its type and
 * its solved, error and selected flags, and animates its scale and background. Taps on a present
 * cell send its id up through onCellClicked, and the caller keeps the selection and passes it back
 * as selectedCellId.
 */
package com.example.common.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.common.model.CellType
import com.example.common.model.GridCell
import com.example.ui.theme.EmeraldPrimary
import com.example.ui.theme.ErrorRed
import com.example.ui.theme.MintSuccessBg
import com.example.ui.theme.MintSuccessBgDark
import com.example.ui.theme.MintSuccessBorder
import com.example.ui.theme.MintSuccessBorderDark
import com.example.ui.theme.MintSuccessText
import com.example.ui.theme.MintSuccessTextDark

@Composable
fun CrosswordBoard(
    rows: Int,
    cols: Int,
    cells: List<GridCell>,
    selectedCellId: String?,
    isDarkMode: Boolean,
    onCellClicked: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Build key-value index for super fast O(1) mapping inside the Compose Grid rendering layout
    val cellsMap = remember(cells) { cells.associateBy { "${it.row}_${it.col}" } }

    // maxWidth here is measured after the 12dp horizontal padding set on this same modifier.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // Calculate cell dimensions intelligently based on available width and grid cols
        // Subtract the Surface's and the Column's paddings (2 * (4 + 10)) and the 5dp gaps between the cols
        val maxAvailableWidth = this.maxWidth - 28.dp - 5.dp * (cols - 1)

        // Calculate box cell sizes based on grid columns
        // The width is rounded down to whole pixels, as a cell rounded up would push the last col out
        val calculatedCellWidth = with(LocalDensity.current) { (maxAvailableWidth / cols).toPx().toInt().toDp() }
            .coerceIn(44.dp, 68.dp)

        // Board outer box
        val boardCornersShape = RoundedCornerShape(20.dp)

        // The board background and border switch between dark and light values. The light
        // background is drawn at 80% alpha.
        Surface(
            modifier = Modifier.padding(4.dp),
            shape = boardCornersShape,
            color = if (isDarkMode) Color(0xFF101B16) else Color(0xFFEAF5EE).copy(alpha = 0.8f),
            border = BorderStroke(1.dp, if (isDarkMode) Color(0xFF1E332A) else Color(0xFFCCE3D4))
        ) {
            Column(
                modifier = Modifier.padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Every row and column position is visited, even where no cell exists, so the grid
                // stays rectangular.
                for (r in 0 until rows) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        for (c in 0 until cols) {
                            val cellId = "${r}_${c}"
                            val cell = cellsMap[cellId]
                            // When both the cell and selectedCellId are null this comparison is
                            // true. CrosswordCellView returns before it reads isSelected for a
                            // null cell.
                            val isCellSelected = cell?.id == selectedCellId

                            CrosswordCellView(
                                cell = cell,
                                cellSize = calculatedCellWidth,
                                isSelected = isCellSelected,
                                isDarkMode = isDarkMode,
                                onClick = {
                                    if (cell != null) {
                                        // Empty positions never report a click. Wall cells never
                                        // reach this callback because their view has no clickable
                                        // modifier.
                                        onCellClicked(cell.id)
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CrosswordCellView(
    cell: GridCell?,
    cellSize: Dp,
    isSelected: Boolean,
    isDarkMode: Boolean,
    onClick: () -> Unit
) {
    // Missing cells and walls both take up a full-size slot with no surface and no click handling.
    // This keeps the rows aligned.
    if (cell == null || cell.type == CellType.WALL) {
        // Render an empty slot box so the board holds shape even if slots are unconnected
        Box(
            modifier = Modifier.size(cellSize)
        )
        return
    }

    val isInput = cell.type == CellType.BLANK_INPUT
    val isSolved = cell.isSolved
    val isError = cell.isError

    // Visual morphing with spring animations
    val selectedScale by animateFloatAsState(
        targetValue = if (isSelected) 1.06f else 1.0f,
        animationSpec = spring(),
        label = "cell_scale"
    )

    // Order sets priority: solved beats error, error beats selected, and selected beats input. For
    // example, a selected cell that is solved shows the success background, not the selection
    // tint.
    val baseAnimatedBgColor by animateColorAsState(
        targetValue = when {
            isSolved -> if (isDarkMode) MintSuccessBgDark else MintSuccessBg
            isError -> if (isDarkMode) Color(0xFF451515) else Color(0xFFFEE2E2)
            isSelected -> if (isDarkMode) Color(0xFF1E3A2E) else Color(0xFFECFDF5)
            isInput -> if (isDarkMode) Color(0xFF182720) else Color(0xFFF8FAFC)
            cell.type == CellType.OPERATOR || cell.type == CellType.EQUALS -> {
                if (isDarkMode) Color(0xFF13221B) else Color(0xFFF1F5F9)
            }
            else -> if (isDarkMode) Color(0xFF1C2C24) else Color.White
        },
        animationSpec = tween(250),
        label = "cell_bg"
    )

    // Cell borders colorings
    val cellBorderColor = when {
        // The border uses a different priority from the background: selection wins here. So a
        // selected, solved cell gets the emerald border over a mint fill.
        isSelected -> EmeraldPrimary
        isSolved -> if (isDarkMode) MintSuccessBorderDark else MintSuccessBorder
        isError -> ErrorRed
        isInput -> if (isDarkMode) Color(0xFF385346) else Color(0xFF94A3B8)
        else -> if (isDarkMode) Color(0xFF263C31) else Color(0xFFCBD5E1)
    }

    // Text styling
    val numberTextColor = when {
        // The text color follows the background's priority, with solved first, then error, then
        // selected.
        isSolved -> if (isDarkMode) MintSuccessTextDark else MintSuccessText
        isError -> if (isDarkMode) Color(0xFFFCA5A5) else ErrorRed
        isSelected -> EmeraldPrimary
        cell.type == CellType.OPERATOR || cell.type == CellType.EQUALS -> {
            if (isDarkMode) Color(0xFF94A3B8) else Color(0xFF475569)
        }
        else -> if (isDarkMode) Color(0xFFF8FAFC) else Color(0xFF0F172A)
    }

    // The thicker 2dp stroke marks any selected, solved or error cell.
    val strokeWidth = if (isSelected || isSolved || isError) 2.dp else 1.dp
    // Selected cells lift to 4dp. Every other cell that reaches this point gets 1dp.
    val boxShadowElevation = if (isSelected) 4.dp else if (cell.type == CellType.WALL) 0.dp else 1.dp

    // scale is a draw-time transform, so the 1.06 growth of a selected cell overlaps its
    // neighbours without moving them. indication = null turns off the ripple, and the testTag lets
    // UI tests find a cell by row and column.
    Surface(
        modifier = Modifier
            .size(cellSize)
            .scale(selectedScale)
            .clip(RoundedCornerShape(10.dp))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            )
            .testTag("crossword_cell_${cell.row}_${cell.col}"),
        shape = RoundedCornerShape(10.dp),
        color = baseAnimatedBgColor,
        border = BorderStroke(strokeWidth, cellBorderColor),
        shadowElevation = boxShadowElevation
    ) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.padding(2.dp)
        ) {
            val cellValueText = if (cell.type == CellType.BLANK_INPUT) {
                cell.value
            } else {
                cell.value
            }

            // A blank value shows the placeholder dot only on input cells. Blank fixed, operator
            // or equals cells show nothing.
            if (cellValueText.isNotBlank()) {
                Text(
                    text = cellValueText,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = if (cell.type == CellType.FIXED_NUMBER || cell.type == CellType.BLANK_INPUT) FontWeight.Bold else FontWeight.Medium,
                        color = numberTextColor,
                        fontSize = if (cellValueText.length > 2) 15.sp else 18.sp
                    )
                )
            } else if (isInput) {
                // Input placeholder dot if unfilled
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(if (isDarkMode) Color(0xFF2A4235) else Color(0xFFCBD5E1))
                )
            }
        }
    }
}
