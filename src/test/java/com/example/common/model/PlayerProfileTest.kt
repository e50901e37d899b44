/*
 * Checks the JSON form of PlayerProfile. A list must come back unchanged after listToJson and then
 * listFromJson, unreadable input must yield no players, and fromJson must fill absent fields with
 * defaults.
 */
package com.example.common.model

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerProfileTest {

    @Test
    fun listRoundTripsThroughJson() {
        val players = listOf(
            PlayerProfile("p_1", "Ali", "👦", 4, 6, 900, setOf(1, 2, 3), mapOf(1 to 3, 2 to 1)),
            PlayerProfile("p_2", "Ayşe", "👧")
        )
        assertEquals(players, PlayerProfile.listFromJson(PlayerProfile.listToJson(players)))
    }

    @Test
    fun brokenOrBlankJsonGivesNoPlayers() {
        // Blank text, cut-off JSON and a single object instead of an array each give an empty list
        // rather than an exception.
        assertEquals(emptyList<PlayerProfile>(), PlayerProfile.listFromJson(""))
        assertEquals(emptyList<PlayerProfile>(), PlayerProfile.listFromJson("[{\"name\":"))
        assertEquals(emptyList<PlayerProfile>(), PlayerProfile.listFromJson("{\"name\":\"Ali\"}"))
    }

    @Test
    fun missingFieldsTakeTheirDefaults() {
        // Only currentLevel and levelStars are given, and one star key is not a number.
        val p = PlayerProfile.fromJson(JSONObject("""{"currentLevel":4,"levelStars":{"2":3,"x":1}}"""))
        assertTrue(p.id.startsWith("player_"))
        assertEquals("Oyuncu", p.name)
        assertEquals("👦", p.avatar)
        // With no highest level stored, the highest level follows currentLevel.
        assertEquals(4, p.highestLevelReached)
        assertEquals(setOf(1), p.completedLevels)
        // The key "x" is dropped, while "2" is kept.
        assertEquals(mapOf(2 to 3), p.levelStars)
    }
}
