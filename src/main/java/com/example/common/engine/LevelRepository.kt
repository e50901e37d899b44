/*
 * Builds puzzle levels as PuzzleLevel values: a sparse 5 by 5 grid of GridCell entries, the
 * Equation lines running across or down it, and a tray of numbers that holds every blank's answer
 * plus extras. Eight fixed levels are built when the object initializes. getLevel returns one of
 * those by number or else calls generateProceduralLevel, whose Random is seeded from the level
 * number, so the same number always gives the same level. Equations refer to cells only by id, so
 * each listed id must match a cell added to that level. A lazy list separately pairs levels 1 to
 * 100 with a difficulty.
 */
package com.example.common.engine

import com.example.common.model.CellType
import com.example.common.model.Difficulty
import com.example.common.model.Equation
import com.example.common.model.GridCell
import com.example.common.model.Orientation
import com.example.common.model.PuzzleLevel
import kotlin.random.Random

/**
 * Central repository for all puzzle levels.
 *
 * Contains 8 hand-crafted levels; any other level number is generated procedurally
 * from a [Random] seeded with the level number, so the same level always looks the same.
 */
object LevelRepository {

    /**
     * All eight builders run eagerly here, on first access to LevelRepository, so a builder that
     * throws stops the whole object from initializing. List order does not affect lookup, because
     * getLevel matches on levelNumber rather than index; the numbers present are 1 to 5, 12, 28
     * and 35.
     */
    private val handcraftedLevels: List<PuzzleLevel> = listOf(
        createLevel1(),
        createLevel2(),
        createLevel3(),
        createLevel4(),
        createLevel5(),
        createLevel12(),
        createLevel28(),
        createLevel35()
    )

    /**
     * Retrieves a level by its number.
     * If handcrafted, returns it directly; otherwise returns a procedurally generated level.
     */
    fun getLevel(levelNumber: Int): PuzzleLevel {
        // This is a linear search over the eight entries, and find returns the first match, so if
        // two builders shared a number only the earlier one would be reachable. Any number not
        // found goes to the generator, including 0 and negatives. For example, 6 and 13 yield
        // generated levels while 12 returns the fixed one.
        return handcraftedLevels.find { it.levelNumber == levelNumber } ?: generateProceduralLevel(levelNumber)
    }

    /**
     * Counts only the fixed levels (8), not the generated range, so it does not say how many level
     * numbers getLevel can serve.
     */
    fun getTotalHandcraftedLevels(): Int = handcraftedLevels.size

    /**
     * Level 1 reads 4 + 6 = 10 on row 0, 5 + 3 = 8 on row 2, 4 + 5 = 9 down column 0 and 6 + 3 = 9
     * down column 2. Blanks r0c2 and r2c0 each sit in one row equation and one column equation, so
     * a single placed value has to satisfy both.
     */
    private fun createLevel1(): PuzzleLevel {
        // Every builder follows the same pattern. Ids are "r{row}c{col}" and match the row and
        // column arguments. FIXED_NUMBER cells carry their number in text, while BLANK_INPUT cells
        // have empty text and keep the expected answer in value. Grid positions that are never
        // added, such as r1c1, simply have no cell.
        val cells = mutableListOf<GridCell>()

        // Row 0 Cells: Blanks/Constants
        cells += GridCell("r0c0", 0, 0, CellType.FIXED_NUMBER, text = "4")
        // Operators are stored only as display text. Across the levels the symbols used are "+",
        // "-", "×" and "÷", and no operator is encoded any other way here.
        cells += GridCell("r0c1", 0, 1, CellType.OPERATOR, text = "+")
        cells += GridCell("r0c2", 0, 2, CellType.BLANK_INPUT, text = "", value = 6) // First blank
        cells += GridCell("r0c3", 0, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r0c4", 0, 4, CellType.FIXED_NUMBER, text = "10")

        // Row 1 holds only the operators of the vertical equations, placed in the columns that
        // have one; no vertical equation runs down column 4 in this level, so there is no r1c4.
        cells += GridCell("r1c0", 1, 0, CellType.OPERATOR, text = "+")
        cells += GridCell("r1c2", 1, 2, CellType.OPERATOR, text = "+")

        cells += GridCell("r2c0", 2, 0, CellType.BLANK_INPUT, text = "", value = 5) // Second blank
        cells += GridCell("r2c1", 2, 1, CellType.OPERATOR, text = "+")
        cells += GridCell("r2c2", 2, 2, CellType.FIXED_NUMBER, text = "3")
        cells += GridCell("r2c3", 2, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r2c4", 2, 4, CellType.BLANK_INPUT, text = "", value = 8) // Third blank

        // Row 3 carries the equals signs of the vertical equations and row 4 their results;
        // neither row has a horizontal equation in this level.
        cells += GridCell("r3c0", 3, 0, CellType.EQUALS, text = "=")
        cells += GridCell("r3c2", 3, 2, CellType.EQUALS, text = "=")

        cells += GridCell("r4c0", 4, 0, CellType.FIXED_NUMBER, text = "9")
        cells += GridCell("r4c2", 4, 2, CellType.FIXED_NUMBER, text = "9")

        // Each Equation lists five cell ids in order: operand, operator, operand, equals, result.
        // The two trailing numbers equal the row and column of the first listed cell; for example,
        // eq_v2 starts at r0c2, so it gets 0, 2.
        val equations = listOf(
            Equation("eq_h0", Orientation.HORIZONTAL, listOf("r0c0", "r0c1", "r0c2", "r0c3", "r0c4"), 0, 0),
            Equation("eq_h2", Orientation.HORIZONTAL, listOf("r2c0", "r2c1", "r2c2", "r2c3", "r2c4"), 2, 0),
            Equation("eq_v0", Orientation.VERTICAL, listOf("r0c0", "r1c0", "r2c0", "r3c0", "r4c0"), 0, 0),
            Equation("eq_v2", Orientation.VERTICAL, listOf("r0c2", "r1c2", "r2c2", "r3c2", "r4c2"), 0, 2)
        )

        // Tray numbers: the three solution values plus one distractor (2)
        val trayNumbers = listOf(8, 2, 6, 5)

        // rows and cols bound the grid at 5 by 5, and every id used above lies within 0..4 in both
        // directions.
        return PuzzleLevel(
            levelNumber = 1,
            title = "Level 1",
            difficulty = Difficulty.EASY,
            rows = 5,
            cols = 5,
            cells = cells,
            equations = equations,
            trayNumbers = trayNumbers
        )
    }

    /**
     * Level 2 mixes subtraction and multiplication. Blank r2c0 = 2 must satisfy 2 × 2 = 4 across
     * and 8 × 2 = 16 down, and r0c2 = 5 must fit 8 - 5 = 3 across and 5 + 2 = 7 down.
     */
    private fun createLevel2(): PuzzleLevel {
        val cells = mutableListOf<GridCell>()

        // Equations:
        // Row 0: 8 - 5 = 3
        // Row 2: 2 * 2 = 4
        // Col 0: 8 * 2 = 16
        // Col 2: 5 + 2 = 7

        cells += GridCell("r0c0", 0, 0, CellType.FIXED_NUMBER, text = "8")
        cells += GridCell("r0c1", 0, 1, CellType.OPERATOR, text = "-")
        cells += GridCell("r0c2", 0, 2, CellType.BLANK_INPUT, text = "", value = 5)
        cells += GridCell("r0c3", 0, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r0c4", 0, 4, CellType.FIXED_NUMBER, text = "3")

        cells += GridCell("r1c0", 1, 0, CellType.OPERATOR, text = "×")
        cells += GridCell("r1c2", 1, 2, CellType.OPERATOR, text = "+")

        cells += GridCell("r2c0", 2, 0, CellType.BLANK_INPUT, text = "", value = 2)
        cells += GridCell("r2c1", 2, 1, CellType.OPERATOR, text = "×")
        cells += GridCell("r2c2", 2, 2, CellType.FIXED_NUMBER, text = "2")
        cells += GridCell("r2c3", 2, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r2c4", 2, 4, CellType.BLANK_INPUT, text = "", value = 4)

        cells += GridCell("r3c0", 3, 0, CellType.EQUALS, text = "=")
        cells += GridCell("r3c2", 3, 2, CellType.EQUALS, text = "=")

        cells += GridCell("r4c0", 4, 0, CellType.FIXED_NUMBER, text = "16")
        cells += GridCell("r4c2", 4, 2, CellType.FIXED_NUMBER, text = "7")

        val equations = listOf(
            Equation("eq_h0", Orientation.HORIZONTAL, listOf("r0c0", "r0c1", "r0c2", "r0c3", "r0c4"), 0, 0),
            Equation("eq_h2", Orientation.HORIZONTAL, listOf("r2c0", "r2c1", "r2c2", "r2c3", "r2c4"), 2, 0),
            Equation("eq_v0", Orientation.VERTICAL, listOf("r0c0", "r1c0", "r2c0", "r3c0", "r4c0"), 0, 0),
            Equation("eq_v2", Orientation.VERTICAL, listOf("r0c2", "r1c2", "r2c2", "r3c2", "r4c2"), 0, 2)
        )

        // Five tray numbers: the answers 5, 2 and 4 plus the extras 9 and 7. The 7 also appears as
        // the fixed result in r4c2.
        val trayNumbers = listOf(9, 4, 7, 2, 5)

        return PuzzleLevel(
            levelNumber = 2,
            title = "Level 2",
            difficulty = Difficulty.EASY,
            rows = 5,
            cols = 5,
            cells = cells,
            equations = equations,
            trayNumbers = trayNumbers
        )
    }

    /**
     * Level 3 brings in division. Column 0 reads 15 ÷ 5 = 3, which divides exactly, and column 2
     * reads 6 × 4 = 24, so blank r0c2 = 6 also has to fit 15 - 6 = 9 across.
     */
    private fun createLevel3(): PuzzleLevel {
        val cells = mutableListOf<GridCell>()

        // Row 0: 15 - 6 = 9
        // Row 2: 5 + 4 = 9
        // Col 0: 15 ÷ 5 = 3
        // Col 2: 6 × 4 = 24

        cells += GridCell("r0c0", 0, 0, CellType.FIXED_NUMBER, text = "15")
        cells += GridCell("r0c1", 0, 1, CellType.OPERATOR, text = "-")
        cells += GridCell("r0c2", 0, 2, CellType.BLANK_INPUT, text = "", value = 6)
        cells += GridCell("r0c3", 0, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r0c4", 0, 4, CellType.FIXED_NUMBER, text = "9")

        cells += GridCell("r1c0", 1, 0, CellType.OPERATOR, text = "÷")
        cells += GridCell("r1c2", 1, 2, CellType.OPERATOR, text = "×")

        cells += GridCell("r2c0", 2, 0, CellType.BLANK_INPUT, text = "", value = 5)
        cells += GridCell("r2c1", 2, 1, CellType.OPERATOR, text = "+")
        cells += GridCell("r2c2", 2, 2, CellType.FIXED_NUMBER, text = "4")
        cells += GridCell("r2c3", 2, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r2c4", 2, 4, CellType.BLANK_INPUT, text = "", value = 9)

        cells += GridCell("r3c0", 3, 0, CellType.EQUALS, text = "=")
        cells += GridCell("r3c2", 3, 2, CellType.EQUALS, text = "=")

        cells += GridCell("r4c0", 4, 0, CellType.FIXED_NUMBER, text = "3")
        cells += GridCell("r4c2", 4, 2, CellType.FIXED_NUMBER, text = "24")

        val equations = listOf(
            Equation("eq_h0", Orientation.HORIZONTAL, listOf("r0c0", "r0c1", "r0c2", "r0c3", "r0c4"), 0, 0),
            Equation("eq_h2", Orientation.HORIZONTAL, listOf("r2c0", "r2c1", "r2c2", "r2c3", "r2c4"), 2, 0),
            Equation("eq_v0", Orientation.VERTICAL, listOf("r0c0", "r1c0", "r2c0", "r3c0", "r4c0"), 0, 0),
            Equation("eq_v2", Orientation.VERTICAL, listOf("r0c2", "r1c2", "r2c2", "r3c2", "r4c2"), 0, 2)
        )

        // The answers are 6, 5 and 9, and the extras are 7 and 3; 3 also shows as the fixed result
        // in r4c0.
        val trayNumbers = listOf(9, 7, 3, 5, 6)

        return PuzzleLevel(
            levelNumber = 3,
            title = "Level 3",
            difficulty = Difficulty.EASY,
            rows = 5,
            cols = 5,
            cells = cells,
            equations = equations,
            trayNumbers = trayNumbers
        )
    }

    /**
     * Level 4 moves the second vertical equation to column 4, so the row results become operands:
     * 14 - 10 = 4 runs down. Blank r2c4 = 10 is therefore also needed for 13 - 3 = 10 across.
     * Column 2 has no operator cell and no equation here.
     */
    private fun createLevel4(): PuzzleLevel {
        val cells = mutableListOf<GridCell>()

        // Row 0: 7 + 7 = 14
        // Row 2: 13 - 3 = 10
        // Col 0: 7 + 13 = 20
        // Col 4: 14 - 10 = 4

        cells += GridCell("r0c0", 0, 0, CellType.FIXED_NUMBER, text = "7")
        cells += GridCell("r0c1", 0, 1, CellType.OPERATOR, text = "+")
        cells += GridCell("r0c2", 0, 2, CellType.BLANK_INPUT, text = "", value = 7)
        cells += GridCell("r0c3", 0, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r0c4", 0, 4, CellType.FIXED_NUMBER, text = "14")

        cells += GridCell("r1c0", 1, 0, CellType.OPERATOR, text = "+")
        cells += GridCell("r1c4", 1, 4, CellType.OPERATOR, text = "-")

        cells += GridCell("r2c0", 2, 0, CellType.BLANK_INPUT, text = "", value = 13)
        cells += GridCell("r2c1", 2, 1, CellType.OPERATOR, text = "-")
        cells += GridCell("r2c2", 2, 2, CellType.FIXED_NUMBER, text = "3")
        cells += GridCell("r2c3", 2, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r2c4", 2, 4, CellType.BLANK_INPUT, text = "", value = 10)

        cells += GridCell("r3c0", 3, 0, CellType.EQUALS, text = "=")
        cells += GridCell("r3c4", 3, 4, CellType.EQUALS, text = "=")

        cells += GridCell("r4c0", 4, 0, CellType.FIXED_NUMBER, text = "20")
        cells += GridCell("r4c4", 4, 4, CellType.FIXED_NUMBER, text = "4")

        val equations = listOf(
            Equation("eq_h0", Orientation.HORIZONTAL, listOf("r0c0", "r0c1", "r0c2", "r0c3", "r0c4"), 0, 0),
            Equation("eq_h2", Orientation.HORIZONTAL, listOf("r2c0", "r2c1", "r2c2", "r2c3", "r2c4"), 2, 0),
            Equation("eq_v0", Orientation.VERTICAL, listOf("r0c0", "r1c0", "r2c0", "r3c0", "r4c0"), 0, 0),
            Equation("eq_v4", Orientation.VERTICAL, listOf("r0c4", "r1c4", "r2c4", "r3c4", "r4c4"), 0, 4)
        )

        // The answers are 7, 13 and 10, and the extras are 8 and 15. 7 is also the fixed value at
        // r0c0, but the tray holds it once, for blank r0c2.
        val trayNumbers = listOf(10, 8, 13, 15, 7)

        return PuzzleLevel(
            levelNumber = 4,
            title = "Level 4",
            difficulty = Difficulty.EASY,
            rows = 5,
            cols = 5,
            cells = cells,
            equations = equations,
            trayNumbers = trayNumbers
        )
    }

    /**
     * Level 5 has no column 0 equation, so r2c0 = 2 belongs only to 2 + 7 = 9 across. r0c2 = 3
     * serves both 6 × 3 = 18 and 3 + 7 = 10, and r2c4 = 9 serves both 2 + 7 = 9 and 18 - 9 = 9. No
     * r1c0 or r3c0 cell is added.
     */
    private fun createLevel5(): PuzzleLevel {
        val cells = mutableListOf<GridCell>()

        // Row 0: 6 × 3 = 18
        // Row 2: 2 + 7 = 9
        // Col 2: 3 + 7 = 10
        // Col 4: 18 - 9 = 9

        cells += GridCell("r0c0", 0, 0, CellType.FIXED_NUMBER, text = "6")
        cells += GridCell("r0c1", 0, 1, CellType.OPERATOR, text = "×")
        cells += GridCell("r0c2", 0, 2, CellType.BLANK_INPUT, text = "", value = 3)
        cells += GridCell("r0c3", 0, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r0c4", 0, 4, CellType.FIXED_NUMBER, text = "18")

        cells += GridCell("r1c2", 1, 2, CellType.OPERATOR, text = "+")
        cells += GridCell("r1c4", 1, 4, CellType.OPERATOR, text = "-")

        cells += GridCell("r2c0", 2, 0, CellType.BLANK_INPUT, text = "", value = 2)
        cells += GridCell("r2c1", 2, 1, CellType.OPERATOR, text = "+")
        cells += GridCell("r2c2", 2, 2, CellType.FIXED_NUMBER, text = "7")
        cells += GridCell("r2c3", 2, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r2c4", 2, 4, CellType.BLANK_INPUT, text = "", value = 9)

        cells += GridCell("r3c2", 3, 2, CellType.EQUALS, text = "=")
        cells += GridCell("r3c4", 3, 4, CellType.EQUALS, text = "=")

        cells += GridCell("r4c2", 4, 2, CellType.FIXED_NUMBER, text = "10")
        cells += GridCell("r4c4", 4, 4, CellType.FIXED_NUMBER, text = "9")

        val equations = listOf(
            Equation("eq_h0", Orientation.HORIZONTAL, listOf("r0c0", "r0c1", "r0c2", "r0c3", "r0c4"), 0, 0),
            Equation("eq_h2", Orientation.HORIZONTAL, listOf("r2c0", "r2c1", "r2c2", "r2c3", "r2c4"), 2, 0),
            Equation("eq_v2", Orientation.VERTICAL, listOf("r0c2", "r1c2", "r2c2", "r3c2", "r4c2"), 0, 2),
            Equation("eq_v4", Orientation.VERTICAL, listOf("r0c4", "r1c4", "r2c4", "r3c4", "r4c4"), 0, 4)
        )

        // The answers are 3, 2 and 9, and the extras are 11 and 5.
        val trayNumbers = listOf(11, 9, 2, 5, 3)

        return PuzzleLevel(
            levelNumber = 5,
            title = "Level 5",
            difficulty = Difficulty.EASY,
            rows = 5,
            cols = 5,
            cells = cells,
            equations = equations,
            trayNumbers = trayNumbers
        )
    }

    /**
     * Level 12 is a full lattice of three rows and three columns, with six equations and five
     * blanks. The centre blank r2c2 = 5 must satisfy 1 + 5 = 6 across and 12 - 5 = 7 down. The
     * corner blank r4c4 = 10 closes both 3 + 7 across and 16 - 6 down.
     */
    private fun createLevel12(): PuzzleLevel {
        val cells = mutableListOf<GridCell>()

        // Row 0: 4 + 12 = 16
        // Row 2: 1 + 5 = 6
        // Row 4: 3 + 7 = 10
        // Col 0: 4 - 1 = 3
        // Col 2: 12 - 5 = 7
        // Col 4: 16 - 6 = 10

        cells += GridCell("r0c0", 0, 0, CellType.FIXED_NUMBER, text = "4")
        cells += GridCell("r0c1", 0, 1, CellType.OPERATOR, text = "+")
        cells += GridCell("r0c2", 0, 2, CellType.BLANK_INPUT, text = "", value = 12)
        cells += GridCell("r0c3", 0, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r0c4", 0, 4, CellType.FIXED_NUMBER, text = "16")

        cells += GridCell("r1c0", 1, 0, CellType.OPERATOR, text = "-")
        cells += GridCell("r1c2", 1, 2, CellType.OPERATOR, text = "-")
        cells += GridCell("r1c4", 1, 4, CellType.OPERATOR, text = "-")

        cells += GridCell("r2c0", 2, 0, CellType.BLANK_INPUT, text = "", value = 1)
        cells += GridCell("r2c1", 2, 1, CellType.OPERATOR, text = "+")
        cells += GridCell("r2c2", 2, 2, CellType.BLANK_INPUT, text = "", value = 5)
        cells += GridCell("r2c3", 2, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r2c4", 2, 4, CellType.BLANK_INPUT, text = "", value = 6)

        cells += GridCell("r3c0", 3, 0, CellType.EQUALS, text = "=")
        cells += GridCell("r3c2", 3, 2, CellType.EQUALS, text = "=")
        cells += GridCell("r3c4", 3, 4, CellType.EQUALS, text = "=")

        cells += GridCell("r4c0", 4, 0, CellType.FIXED_NUMBER, text = "3")
        // Row 4 gets its own operator and equals cells because eq_h4 reads across it; in levels
        // with only two horizontal equations, row 4 holds just the vertical results.
        cells += GridCell("r4c1", 4, 1, CellType.OPERATOR, text = "+")
        cells += GridCell("r4c2", 4, 2, CellType.FIXED_NUMBER, text = "7")
        cells += GridCell("r4c3", 4, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r4c4", 4, 4, CellType.BLANK_INPUT, text = "", value = 10)

        val equations = listOf(
            Equation("eq_h0", Orientation.HORIZONTAL, listOf("r0c0", "r0c1", "r0c2", "r0c3", "r0c4"), 0, 0),
            Equation("eq_h2", Orientation.HORIZONTAL, listOf("r2c0", "r2c1", "r2c2", "r2c3", "r2c4"), 2, 0),
            Equation("eq_h4", Orientation.HORIZONTAL, listOf("r4c0", "r4c1", "r4c2", "r4c3", "r4c4"), 4, 0),
            Equation("eq_v0", Orientation.VERTICAL, listOf("r0c0", "r1c0", "r2c0", "r3c0", "r4c0"), 0, 0),
            Equation("eq_v2", Orientation.VERTICAL, listOf("r0c2", "r1c2", "r2c2", "r3c2", "r4c2"), 0, 2),
            Equation("eq_v4", Orientation.VERTICAL, listOf("r0c4", "r1c4", "r2c4", "r3c4", "r4c4"), 0, 4)
        )

        // Eight tray numbers: the five answers 12, 1, 5, 6 and 10, plus the extras 8, 14 and 2.
        val trayNumbers = listOf(12, 1, 5, 6, 10, 8, 14, 2)

        return PuzzleLevel(
            levelNumber = 12,
            title = "Level 12",
            difficulty = Difficulty.MEDIUM,
            rows = 5,
            cols = 5,
            cells = cells,
            equations = equations,
            trayNumbers = trayNumbers
        )
    }

    /**
     * Level 28 uses addition only but has five blanks, including result cells. r4c4 = 28 is the
     * shared result of 8 + 20 across and 14 + 14 down. r4c2 = 20 is both the result of 11 + 9 down
     * and an operand of 8 + 20 across.
     */
    private fun createLevel28(): PuzzleLevel {
        val cells = mutableListOf<GridCell>()

        // Row 0: 3 + 11 = 14
        // Row 2: 5 + 9 = 14
        // Row 4: 8 + 20 = 28
        // Col 0: 3 + 5 = 8
        // Col 2: 11 + 9 = 20
        // Col 4: 14 + 14 = 28

        cells += GridCell("r0c0", 0, 0, CellType.FIXED_NUMBER, text = "3")
        cells += GridCell("r0c1", 0, 1, CellType.OPERATOR, text = "+")
        cells += GridCell("r0c2", 0, 2, CellType.BLANK_INPUT, text = "", value = 11)
        cells += GridCell("r0c3", 0, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r0c4", 0, 4, CellType.FIXED_NUMBER, text = "14")

        cells += GridCell("r1c0", 1, 0, CellType.OPERATOR, text = "+")
        cells += GridCell("r1c2", 1, 2, CellType.OPERATOR, text = "+")
        cells += GridCell("r1c4", 1, 4, CellType.OPERATOR, text = "+")

        cells += GridCell("r2c0", 2, 0, CellType.BLANK_INPUT, text = "", value = 5)
        cells += GridCell("r2c1", 2, 1, CellType.OPERATOR, text = "+")
        cells += GridCell("r2c2", 2, 2, CellType.BLANK_INPUT, text = "", value = 9)
        cells += GridCell("r2c3", 2, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r2c4", 2, 4, CellType.FIXED_NUMBER, text = "14")

        cells += GridCell("r3c0", 3, 0, CellType.EQUALS, text = "=")
        cells += GridCell("r3c2", 3, 2, CellType.EQUALS, text = "=")
        cells += GridCell("r3c4", 3, 4, CellType.EQUALS, text = "=")

        cells += GridCell("r4c0", 4, 0, CellType.FIXED_NUMBER, text = "8")
        cells += GridCell("r4c1", 4, 1, CellType.OPERATOR, text = "+")
        cells += GridCell("r4c2", 4, 2, CellType.BLANK_INPUT, text = "", value = 20)
        cells += GridCell("r4c3", 4, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r4c4", 4, 4, CellType.BLANK_INPUT, text = "", value = 28)

        val equations = listOf(
            Equation("eq_h0", Orientation.HORIZONTAL, listOf("r0c0", "r0c1", "r0c2", "r0c3", "r0c4"), 0, 0),
            Equation("eq_h2", Orientation.HORIZONTAL, listOf("r2c0", "r2c1", "r2c2", "r2c3", "r2c4"), 2, 0),
            Equation("eq_h4", Orientation.HORIZONTAL, listOf("r4c0", "r4c1", "r4c2", "r4c3", "r4c4"), 4, 0),
            Equation("eq_v0", Orientation.VERTICAL, listOf("r0c0", "r1c0", "r2c0", "r3c0", "r4c0"), 0, 0),
            Equation("eq_v2", Orientation.VERTICAL, listOf("r0c2", "r1c2", "r2c2", "r3c2", "r4c2"), 0, 2),
            Equation("eq_v4", Orientation.VERTICAL, listOf("r0c4", "r1c4", "r2c4", "r3c4", "r4c4"), 0, 4)
        )

        // The answers are 11, 5, 9, 20 and 28, and the extras are 4, 15 and 7.
        val trayNumbers = listOf(11, 5, 9, 20, 28, 4, 15, 7)

        return PuzzleLevel(
            levelNumber = 28,
            title = "Level 28",
            difficulty = Difficulty.HARD,
            rows = 5,
            cols = 5,
            cells = cells,
            equations = equations,
            trayNumbers = trayNumbers
        )
    }

    /**
     * Level 35 has two row equations and three column equations. Column 4 adds the two row
     * results, 6 + 27 = 33, so blank r2c4 = 27 must equal 9 × 3 across. Row 0 divides 24 by blank
     * r0c2 = 4, which divides exactly to give 6.
     */
    private fun createLevel35(): PuzzleLevel {
        val cells = mutableListOf<GridCell>()

        // Row 0: 24 ÷ 4 = 6
        // Row 2: 9 × 3 = 27
        // Col 0: 24 - 9 = 15
        // Col 2: 4 × 3 = 12
        // Col 4: 6 + 27 = 33

        cells += GridCell("r0c0", 0, 0, CellType.FIXED_NUMBER, text = "24")
        cells += GridCell("r0c1", 0, 1, CellType.OPERATOR, text = "÷")
        cells += GridCell("r0c2", 0, 2, CellType.BLANK_INPUT, text = "", value = 4)
        cells += GridCell("r0c3", 0, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r0c4", 0, 4, CellType.FIXED_NUMBER, text = "6")

        cells += GridCell("r1c0", 1, 0, CellType.OPERATOR, text = "-")
        cells += GridCell("r1c2", 1, 2, CellType.OPERATOR, text = "×")
        cells += GridCell("r1c4", 1, 4, CellType.OPERATOR, text = "+")

        cells += GridCell("r2c0", 2, 0, CellType.BLANK_INPUT, text = "", value = 9)
        cells += GridCell("r2c1", 2, 1, CellType.OPERATOR, text = "×")
        cells += GridCell("r2c2", 2, 2, CellType.FIXED_NUMBER, text = "3")
        cells += GridCell("r2c3", 2, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r2c4", 2, 4, CellType.BLANK_INPUT, text = "", value = 27)

        cells += GridCell("r3c0", 3, 0, CellType.EQUALS, text = "=")
        cells += GridCell("r3c2", 3, 2, CellType.EQUALS, text = "=")
        cells += GridCell("r3c4", 3, 4, CellType.EQUALS, text = "=")

        cells += GridCell("r4c0", 4, 0, CellType.FIXED_NUMBER, text = "15")
        cells += GridCell("r4c2", 4, 2, CellType.FIXED_NUMBER, text = "12")
        cells += GridCell("r4c4", 4, 4, CellType.FIXED_NUMBER, text = "33")

        val equations = listOf(
            Equation("eq_h0", Orientation.HORIZONTAL, listOf("r0c0", "r0c1", "r0c2", "r0c3", "r0c4"), 0, 0),
            Equation("eq_h2", Orientation.HORIZONTAL, listOf("r2c0", "r2c1", "r2c2", "r2c3", "r2c4"), 2, 0),
            Equation("eq_v0", Orientation.VERTICAL, listOf("r0c0", "r1c0", "r2c0", "r3c0", "r4c0"), 0, 0),
            Equation("eq_v2", Orientation.VERTICAL, listOf("r0c2", "r1c2", "r2c2", "r3c2", "r4c2"), 0, 2),
            Equation("eq_v4", Orientation.VERTICAL, listOf("r0c4", "r1c4", "r2c4", "r3c4", "r4c4"), 0, 4)
        )

        // The answers are 4, 9 and 27, and the extras are 16 and 8.
        val trayNumbers = listOf(16, 27, 8, 4, 9)

        return PuzzleLevel(
            levelNumber = 35,
            title = "Level 35",
            difficulty = Difficulty.HARD,
            rows = 5,
            cols = 5,
            cells = cells,
            equations = equations,
            trayNumbers = trayNumbers
        )
    }

    /**
     * Generates a solvable 5x5 addition grid from a seed derived from the level number.
     * Cells: r0c0 = a, r0c2 = b (blank), r0c4 = a+b, r2c0 = d (blank), r2c2 = e,
     * r2c4 = d+e (blank), r4c0 = a+d, r4c2 = b+e.
     */
    fun generateProceduralLevel(levelNumber: Int): PuzzleLevel {
        // The Long literal makes the product a Long, so large level numbers do not overflow Int
        // before seeding. Every later draw comes from this one generator in a fixed order: a, b,
        // d, e, both distractors, then the shuffle. Reordering or adding a draw therefore changes
        // every generated level.
        val random = Random(seed = levelNumber * 10007L)

        // Select target difficulty based on level number
        val difficulty = when {
            // The thresholds are inclusive: up to 10 is EASY, 11 to 25 is MEDIUM, 26 to 40 is
            // HARD, and anything above 40 is EXPERT. Zero and negative numbers fall into EASY.
            levelNumber <= 10 -> Difficulty.EASY
            levelNumber <= 25 -> Difficulty.MEDIUM
            levelNumber <= 40 -> Difficulty.HARD
            else -> Difficulty.EXPERT
        }

        // Constrain values based on difficulty: easier levels use smaller numbers
        val maxVal = when (difficulty) {
            // maxVal only bounds the draws, and the sums can exceed it. For example, EASY allows a
            // and b up to 7, so c can reach 14 even though maxVal is 12.
            Difficulty.EASY -> 12
            Difficulty.MEDIUM -> 25
            Difficulty.HARD -> 50
            Difficulty.EXPERT -> 99
        }

        // Construct values
        // a + b = c (Row 0)
        // d + e = f (Row 2)
        // a + d = g (Col 0)
        // b + e = h (Col 2)
        val a = random.nextInt(from = 2, until = maxVal / 2 + 2)
        // The until bound of nextInt is exclusive, so maxVal / 2 + 2 caps values at maxVal / 2 +
        // 1, using integer division. EASY (12) gives a in 2..7 and b, d, e in 1..7. EXPERT (99)
        // gives a in 2..50 and the others in 1..50, because 99 / 2 is 49.
        val b = random.nextInt(from = 1, until = maxVal / 2 + 2)
        // c, f, g and h are derived, so all four equations hold by construction. For example, a =
        // 3, b = 4, d = 5 and e = 2 give c = 7, f = 7, g = 8 and h = 6; row 0 then reads 3 + 4 = 7
        // and column 0 reads 3 + 5 = 8.
        val c = a + b
        val d = random.nextInt(from = 1, until = maxVal / 2 + 2)
        val e = random.nextInt(from = 1, until = maxVal / 2 + 2)
        val f = d + e
        val g = a + d
        val h = b + e

        val cells = mutableListOf<GridCell>()

        // Row 0
        cells += GridCell("r0c0", 0, 0, CellType.FIXED_NUMBER, text = a.toString())
        cells += GridCell("r0c1", 0, 1, CellType.OPERATOR, text = "+")
        // b fills the blank shared by row 0 and column 2, so its one value has to satisfy both a +
        // b = c and b + e = h.
        cells += GridCell("r0c2", 0, 2, CellType.BLANK_INPUT, text = "", value = b)
        cells += GridCell("r0c3", 0, 3, CellType.EQUALS, text = "=")
        cells += GridCell("r0c4", 0, 4, CellType.FIXED_NUMBER, text = c.toString())

        // Row 1 (Operators)
        cells += GridCell("r1c0", 1, 0, CellType.OPERATOR, text = "+")
        cells += GridCell("r1c2", 1, 2, CellType.OPERATOR, text = "+")

        // Row 2
        cells += GridCell("r2c0", 2, 0, CellType.BLANK_INPUT, text = "", value = d)
        cells += GridCell("r2c1", 2, 1, CellType.OPERATOR, text = "+")
        cells += GridCell("r2c2", 2, 2, CellType.FIXED_NUMBER, text = e.toString())
        cells += GridCell("r2c3", 2, 3, CellType.EQUALS, text = "=")
        // f is a blank that belongs only to eq_h2, since no equation runs down column 4 in the
        // generated layout.
        cells += GridCell("r2c4", 2, 4, CellType.BLANK_INPUT, text = "", value = f)

        // Row 3 (Equals)
        cells += GridCell("r3c0", 3, 0, CellType.EQUALS, text = "=")
        cells += GridCell("r3c2", 3, 2, CellType.EQUALS, text = "=")

        // Row 4
        cells += GridCell("r4c0", 4, 0, CellType.FIXED_NUMBER, text = g.toString())
        cells += GridCell("r4c2", 4, 2, CellType.FIXED_NUMBER, text = h.toString())

        // The generated layout has two rows and columns 0 and 2, the same shape as level 1, so
        // every generated grid has exactly three blanks: b, d and f.
        val equations = listOf(
            Equation("eq_h0", Orientation.HORIZONTAL, listOf("r0c0", "r0c1", "r0c2", "r0c3", "r0c4"), 0, 0),
            Equation("eq_h2", Orientation.HORIZONTAL, listOf("r2c0", "r2c1", "r2c2", "r2c3", "r2c4"), 2, 0),
            Equation("eq_v0", Orientation.VERTICAL, listOf("r0c0", "r1c0", "r2c0", "r3c0", "r4c0"), 0, 0),
            Equation("eq_v2", Orientation.VERTICAL, listOf("r0c2", "r1c2", "r2c2", "r3c2", "r4c2"), 0, 2)
        )

        // Tray numbers include required blanks (b, d, f) and some flat distractors
        val distractor1 = random.nextInt(from = 1, until = maxVal)
        // The distractors are drawn independently of b, d and f. distractor1 falls in 1 until
        // maxVal and distractor2 in 2 until maxVal + 5, both exclusive, which for EASY means 1..11
        // and 2..16.
        val distractor2 = random.nextInt(from = 2, until = maxVal + 5)

        // Shuffling with the seeded generator keeps the tray order reproducible for a given level
        // number, and the tray always has five entries.
        val trayNumbers = (listOf(b, d, f) + listOf(distractor1, distractor2)).shuffled(random)

        return PuzzleLevel(
            levelNumber = levelNumber,
            title = "Level $levelNumber",
            difficulty = difficulty,
            rows = 5,
            cols = 5,
            cells = cells,
            equations = equations,
            trayNumbers = trayNumbers
        )
    }

    /**
     * Level number and difficulty for levels 1 to 100, computed once on first access.
     */
    val allLevelsMeta: List<Pair<Int, Difficulty>> by lazy {
        (1..100).map { levelNumber ->
            val difficulty = when {
                // These thresholds (up to 15 EASY, 16 to 40 MEDIUM, 41 to 70 HARD, above 70
                // EXPERT) are separate from the ones in generateProceduralLevel. They are computed
                // from the number alone, without building any level.
                levelNumber <= 15 -> Difficulty.EASY
                levelNumber <= 40 -> Difficulty.MEDIUM
                levelNumber <= 70 -> Difficulty.HARD
                else -> Difficulty.EXPERT
            }
            // Yields exactly 100 pairs in ascending order. The lazy delegate builds the list once,
            // on first read, and reuses it after that.
            levelNumber to difficulty
        }
    }
}
