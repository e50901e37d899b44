package com.example.common.model

/**
 * A single playable puzzle level.
 */
data class PuzzleLevel(
    val levelNumber: Int,
    val title: String,
    val difficulty: Difficulty,
    val rows: Int,
    val cols: Int,
    val cells: List<GridCell>,
    val equations: List<Equation>,
    val trayNumbers: List<Int>,
    val descriptionKey: String = ""
)
