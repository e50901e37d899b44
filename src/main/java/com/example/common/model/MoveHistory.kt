package com.example.common.model

/**
 * Records the state of a cell before a move.
 */
data class MoveHistory(
    val cellId: String,
    val previousValue: String,
    val previousTrayNumber: Int?     // Number that was in the tray before the move (if any)
)
