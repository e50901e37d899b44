package com.example.common.model

/**
 * Represents a complete, sequential equation across horizontal or vertical cells.
 */
data class Equation(
    val id: String,
    val orientation: Orientation,
    val cellIds: List<String>,       // Ordered list of cell IDs from left-to-right or top-to-bottom
    val row: Int,                    // Starting row index
    val col: Int                     // Starting column index
)
