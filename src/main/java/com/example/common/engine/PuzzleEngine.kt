package com.example.common.engine

import com.example.common.model.CellType
import com.example.common.model.Equation
import com.example.common.model.GridCell

/**
 * Pure logic engine to compute mathematical equation validity and board status.
 */
object PuzzleEngine {

    /**
     * Evaluates an individual equation in a specific direction.
     * Returns true if valid, false if calculation or syntax is invalid, or null if not all cells are filled
     * or there is no "=" followed by a right-hand side.
     */
    fun evaluateEquation(equation: Equation, cellsMap: Map<String, GridCell>): Boolean? {
        // A cell id missing from the map reads as empty, so the equation stays unevaluated (null).
        val cellValues = equation.cellIds.map { cellsMap[it]?.value ?: "" }

        // Check if any cell is blank or empty input field
        if (cellValues.any { it.isBlank() }) {
            return null // Cannot evaluate yet
        }

        // We have all filled cells: parse them into tokens
        val equalsIndex = cellValues.indexOf("=")
        // Only the first "=" splits the sides. A leading "=" leaves an empty left side, which
        // yields false rather than null.
        if (equalsIndex == -1 || equalsIndex == cellValues.size - 1) {
            // No equals sign, or nothing after it
            return null
        }

        // Split into left side and right side
        val leftTokens = cellValues.subList(0, equalsIndex)
        val rightTokens = cellValues.subList(equalsIndex + 1, cellValues.size)

        // Evaluate operations on left and right sides
        val leftVal = evaluateTokens(leftTokens) ?: return false
        val rightVal = evaluateTokens(rightTokens) ?: return false

        return leftVal == rightVal
    }

    /**
     * Evaluates a list of tokens (e.g. ["12", "+", "8"]) in left-to-right sequence mathematically.
     */
    private fun evaluateTokens(tokens: List<String>): Int? {
        if (tokens.isEmpty()) return null
        if (tokens.size == 1) {
            return tokens[0].trim().toIntOrNull()
        }

        try {
            var result = tokens[0].trim().toIntOrNull() ?: return null
            var index = 1
            // Applied strictly left to right with no precedence: 2 + 3 × 4 gives 20, not 14.
            while (index < tokens.size) {
                val op = tokens[index].trim()
                // A trailing operator or a non-numeric operand makes the whole side invalid.
                val nextVal = tokens.getOrNull(index + 1)?.trim()?.toIntOrNull() ?: return null

                when (op) {
                    "+", "＋" -> result += nextVal
                    "-", "–", "−" -> result -= nextVal
                    "*", "×", "X", "x" -> result *= nextVal
                    "/", ":", "÷" -> {
                        if (nextVal == 0) return null
                        // Integer division truncates toward zero, so 7 / 2 = 3 counts as correct.
                        result /= nextVal
                    }
                    else -> return null // Unknown operator
                }
                index += 2
            }
            return result
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Evaluates the complete board status.
     * Updates the cells' visual states (isSolved, isError) based on current equations and returns the updated board.
     * Level is won when all equations are valid (== true), all blank cells are filled, and there are no errors.
     */
    fun updateBoardStatus(
        equations: List<Equation>,
        cells: List<GridCell>
    ): Pair<List<GridCell>, Boolean> {
        // With duplicate ids the last cell in the list wins.
        val cellsMap = cells.associateBy { it.id }.toMutableMap()
        val solvedCellIds = mutableSetOf<String>()
        val errorCellIds = mutableSetOf<String>()
        var allEquationsSolved = true

        equations.forEach { eq ->
            val eval = evaluateEquation(eq, cellsMap)
            if (eval == true) {
                solvedCellIds.addAll(eq.cellIds)
            } else if (eval == false) {
                allEquationsSolved = false
                // Only player-input cells get flagged. Fixed numbers and operators in a wrong
                // equation never show an error.
                errorCellIds.addAll(eq.cellIds.filter { cellsMap[it]?.type == CellType.BLANK_INPUT })
            } else {
                // An incomplete equation flags nothing but still blocks completion.
                allEquationsSolved = false
            }
        }

        // Update cells status
        val updatedCells = cells.map { cell ->
            cell.copy(
                isSolved = solvedCellIds.contains(cell.id),
                isError = errorCellIds.contains(cell.id)
            )
        }

        val hasEmptyBlanks = updatedCells.any { it.type == CellType.BLANK_INPUT && it.value.isBlank() }
        // With no equations, completion depends only on every blank being filled.
        val isLevelComplete = allEquationsSolved && !hasEmptyBlanks

        return updatedCells to isLevelComplete
    }

    /**
     * Calculates rating stars based on level duration and hint usage.
     */
    fun calculateStars(secondsTaken: Int, hintsUsed: Int, movesCount: Int): Int {
        // For example, 150 seconds with no hints gives 2 stars, and 100 seconds with 2 hints gives
        // 1.
        return when {
            // Very clean, quick and no hints used -> 3 stars
            hintsUsed == 0 && secondsTaken <= 120 -> 3
            // Small hint or okay time -> 2 stars
            hintsUsed <= 1 && secondsTaken <= 240 -> 2
            // Completed anyway -> 1 star
            else -> 1
        }
    }

    /**
     * Dynamic scoring system: Base = level * 100.
     * - Speed bonus (300s - time) * 2.
     * - Hint penalty = -50 per used hint.
     */
    fun calculateScore(levelNumber: Int, secondsTaken: Int, hintsUsed: Int): Int {
        val base = levelNumber * 100
        val maxSpeedBonusTime = 300
        // Past 300 seconds the bonus is 0, never negative.
        val timeDelta = (maxSpeedBonusTime - secondsTaken).coerceAtLeast(0)
        val speedBonus = timeDelta * 2
        val penalty = hintsUsed * 50
        // For example, level 3 in 100 seconds with 1 hint gives 300 + 400 - 50 = 650. The result
        // is never below 50.
        return (base + speedBonus - penalty).coerceAtLeast(50)
    }
}
