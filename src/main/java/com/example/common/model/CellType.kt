package com.example.common.model

/**
 * Represents the type/role of an individual grid cell on the crossword board.
 */
enum class CellType {
    /**
     * The engine only checks BLANK_INPUT when flagging errors or testing completion.
     */
    WALL,            // Unreachable or blank space separator
    FIXED_NUMBER,    // Predefined operand (e.g. "12")
    BLANK_INPUT,     // Cell requiring player input
    OPERATOR,        // Fixed operator (+, -, *, /)
    EQUALS           // Equals sign (=)
}
