/*
 * Checks parseHexColor: surrounding spaces and "#" are ignored and case does not matter. Six
 * digits get full alpha, and eight digits are read with alpha first.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test

class ColorTest {

    @Test
    fun parsesSixAndEightDigitsWithOrWithoutHash() {
        assertEquals(Color(0xFF10B981), parseHexColor(" #10B981 "))
        assertEquals(Color(0xFF10B981), parseHexColor("10b981"))
        assertEquals(Color(0x8010B981), parseHexColor("#8010B981"))
    }

    @Test
    fun badInputGivesTheDefault() {
        // Empty text, five digits or non-hex characters give EmeraldPrimary, or the default passed
        // in.
        assertEquals(EmeraldPrimary, parseHexColor(""))
        assertEquals(EmeraldPrimary, parseHexColor("#12345"))
        assertEquals(Color.Red, parseHexColor("#GG0000", Color.Red))
    }
}
