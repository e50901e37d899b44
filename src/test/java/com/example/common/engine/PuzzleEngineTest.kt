/*
 * Exercises PuzzleEngine on one-row equations built from tokens. It covers judging an equation,
 * marking cells on the board, and computing stars and score. The row helper turns the tokens into
 * cells and one horizontal equation. evaluate passes these to evaluateEquation, keyed by cell id,
 * while updateBoardStatus receives the same cells as a list.
 */
package com.example.common.engine

import com.example.common.model.CellType
import com.example.common.model.Equation
import com.example.common.model.GridCell
import com.example.common.model.Orientation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PuzzleEngineTest {

    /** One horizontal equation from the given tokens; "" is an empty blank, "?n" a blank holding n. */
    private fun row(vararg tokens: String): Pair<Equation, List<GridCell>> {
        // Cell ids are c0, c1 and so on by position, all in row 0.
        val cells = tokens.mapIndexed { i, t ->
            val type = when {
                // The blank check must come first, since "?5" and "" are not integers and not "=",
                // and would otherwise fall to the operator branch.
                t.startsWith("?") || t.isEmpty() -> CellType.BLANK_INPUT
                t == "=" -> CellType.EQUALS
                t.toIntOrNull() != null -> CellType.FIXED_NUMBER
                else -> CellType.OPERATOR
            }
            // Stripping "?" leaves the held number as the blank's value, so "?5" holds "5" and ""
            // stays empty.
            GridCell("c$i", 0, i, type, value = t.removePrefix("?"))
        }
        return Equation("eq", Orientation.HORIZONTAL, cells.map { it.id }, 0, 0) to cells
    }

    private fun evaluate(vararg tokens: String): Boolean? {
        val (eq, cells) = row(*tokens)
        return PuzzleEngine.evaluateEquation(eq, cells.associateBy { it.id })
    }

    @Test
    fun evaluatesLeftToRightWithoutPrecedence() {
        // Read left to right, 2 + 3 gives 5 and 5 × 4 gives 20; with precedence the result would
        // be 14, which must be judged wrong.
        assertEquals(true, evaluate("2", "+", "3", "×", "4", "=", "20"))
        assertEquals(false, evaluate("2", "+", "3", "×", "4", "=", "14"))
        // 7 : 2 is judged equal to 3, so division drops the remainder.
        assertEquals(true, evaluate("7", ":", "2", "=", "3"))
        assertEquals(true, evaluate("9", "−", "4", "=", "5"))
    }

    @Test
    fun divisionByZeroTrailingOperatorAndUnknownOperatorAreWrong() {
        assertEquals(false, evaluate("8", "/", "0", "=", "0"))
        // An operator followed directly by "=" leaves an operand missing, and the equation counts
        // as wrong rather than unjudged.
        assertEquals(false, evaluate("8", "+", "=", "8"))
        assertEquals(false, evaluate("8", "%", "2", "=", "0"))
        // No right-hand side, or no "=", cannot be judged
        assertNull(evaluate("8", "+", "2", "="))
        assertNull(evaluate("8", "+", "2"))
    }

    @Test
    fun incompleteEquationFlagsNothingAndBlocksCompletion() {
        // The empty blank leaves the equation unjudged.
        val (eq, cells) = row("4", "+", "", "=", "10")
        val (updated, complete) = PuzzleEngine.updateBoardStatus(listOf(eq), cells)
        assertFalse(complete)
        assertTrue(updated.none { it.isError || it.isSolved })
    }

    @Test
    fun onlyBlanksOfWrongEquationGetErrorAndSolvedOnesTurnSolved() {
        val (eq, cells) = row("4", "+", "?5", "=", "10")
        val (wrong, complete) = PuzzleEngine.updateBoardStatus(listOf(eq), cells)
        assertFalse(complete)
        // 4 + 5 is 9, not 10, and only the blank is flagged; the fixed cells stay unmarked.
        assertEquals(listOf("c2"), wrong.filter { it.isError }.map { it.id })

        val fixed = cells.map { if (it.id == "c2") it.copy(value = "6") else it }
        val (solved, done) = PuzzleEngine.updateBoardStatus(listOf(eq), fixed)
        // With 6 the sum is 10, and every cell turns solved, fixed ones included.
        assertTrue(done)
        assertTrue(solved.all { it.isSolved && !it.isError })
    }

    @Test
    fun starsFollowTimeAndHints() {
        // With no hints, 120 as the first argument still gives three stars and 121 gives two; a
        // single hint at 60 also gives two, while two hints or 241 give one. A third argument of 9
        // does not lower the three stars.
        assertEquals(3, PuzzleEngine.calculateStars(120, 0, 9))
        assertEquals(2, PuzzleEngine.calculateStars(121, 0, 0))
        assertEquals(2, PuzzleEngine.calculateStars(60, 1, 0))
        assertEquals(1, PuzzleEngine.calculateStars(60, 2, 0))
        assertEquals(1, PuzzleEngine.calculateStars(241, 0, 0))
    }

    @Test
    fun scoreAddsSpeedBonusTakesHintsAndNeverFallsBelowFifty() {
        // calculateScore(3, 100, 1) is pinned at 650. With one star and 400 as the second
        // argument, no hints give 100, and five hints are held at the floor of 50.
        assertEquals(650, PuzzleEngine.calculateScore(3, 100, 1))
        assertEquals(100, PuzzleEngine.calculateScore(1, 400, 0))
        assertEquals(50, PuzzleEngine.calculateScore(1, 400, 5))
    }
}
