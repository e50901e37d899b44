/*
 * Checks that levels from LevelRepository are complete when every blank holds its expected value,
 * and that their trays can supply those values. A fixed list of level numbers runs through one
 * shared check. Two loads of a generated level are also compared for equality.
 */
package com.example.common.engine

import com.example.common.model.CellType
import com.example.common.model.PuzzleLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LevelRepositoryTest {

    /** Fills every blank with its expected value; the level must then be complete. */
    private fun assertSolvedByExpectedValues(level: PuzzleLevel) {
        val blanks = level.cells.filter { it.type == CellType.BLANK_INPUT }
        // A level without blanks would pass trivially, so at least one blank is required.
        assertTrue(blanks.isNotEmpty())
        val filled = level.cells.map { if (it.type == CellType.BLANK_INPUT) it.copy(value = it.expectedValue.toString()) else it }
        val (_, complete) = PuzzleEngine.updateBoardStatus(level.equations, filled)
        assertTrue("level ${level.levelNumber} is not solved by its answers", complete)
        // The tray holds every answer, as often as the blanks need it
        val tray = level.trayNumbers.groupingBy { it }.eachCount()
        // Counts how often each answer is needed; for example, two blanks expecting 4 need at
        // least two 4s in the tray.
        blanks.groupingBy { it.expectedValue!! }.eachCount().forEach { (n, need) ->
            assertTrue("level ${level.levelNumber} lacks $n in its tray", (tray[n] ?: 0) >= need)
        }
    }

    @Test
    fun everyHandMadeLevelIsSolvedByItsAnswers() {
        listOf(1, 2, 3, 4, 5, 12, 28, 35).forEach { n ->
            val level = LevelRepository.getLevel(n)
            assertEquals(n, level.levelNumber)
            assertSolvedByExpectedValues(level)
        }
    }

    @Test
    fun generatedLevelRepeatsForItsNumberAndIsSolvable() {
        // Two loads of the same number must be equal, so loading a generated level gives the same
        // result each time for that number.
        assertEquals(LevelRepository.getLevel(57), LevelRepository.getLevel(57))
        listOf(6, 57, 100).forEach { assertSolvedByExpectedValues(LevelRepository.getLevel(it)) }
    }
}
