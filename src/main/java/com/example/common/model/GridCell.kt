package com.example.common.model

/**
 * Represents a single cell on the puzzle grid.
 */
data class GridCell(
    val id: String,                       // Unique cell ID
    val row: Int,                         // Row index on board
    val col: Int,                         // Column index on board
    val type: CellType,                   // Role of the cell
    val value: String = "",               // Current player input or fixed value string
    val expectedValue: Int? = null,       // Correct expected value (for Blank cells)
    val isSolved: Boolean = false,        // Whether the cell is part of completely solved equations
    val isError: Boolean = false          // Whether the cell is part of an error equation (mathematically incorrect)
) {
    // Level definitions pass the shown text and, for a blank, its answer as an Int
    constructor(id: String, row: Int, col: Int, type: CellType, text: String, value: Int? = null) :
        this(id, row, col, type, value = text, expectedValue = value)
}
