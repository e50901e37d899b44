/*
 * Holds a player's progress and scores and converts profiles to and from org.json form. toJson
 * writes every field, storing completed levels as an array and star counts as an object keyed by
 * the level number as text. fromJson reads that shape back and fills defaults for any missing
 * field. listToJson and listFromJson apply the same conversion to a whole list held in one JSON
 * array string. listFromJson returns an empty list when its input is blank or cannot be parsed.
 */
package com.example.common.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * Represents a player profile with progress and scores.
 */
data class PlayerProfile(
    val id: String,
    val name: String,
    val avatar: String = "👦",
    val currentLevel: Int = 1,
    val highestLevelReached: Int = 1,
    val totalScore: Int = 0,
    val completedLevels: Set<Int> = setOf(1),
    val levelStars: Map<Int, Int> = emptyMap() // levelNumber to stars count
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("id", id)
            put("name", name)
            put("avatar", avatar)
            put("currentLevel", currentLevel)
            put("highestLevelReached", highestLevelReached)
            put("totalScore", totalScore)
            
            val completedArr = JSONArray()
            completedLevels.forEach { completedArr.put(it) }
            put("completedLevels", completedArr)
            
            val starsObj = JSONObject()
            // JSON object keys must be strings, so level numbers are written as text and turned
            // back into integers with toIntOrNull in fromJson.
            levelStars.forEach { (k, v) -> starsObj.put(k.toString(), v) }
            put("levelStars", starsObj)
        }
    }

    companion object {
        fun fromJson(json: JSONObject): PlayerProfile {
            // A missing id is replaced by one built from the current time in milliseconds, so the
            // result depends on when the profile is read.
            val id = json.optString("id", "player_${System.currentTimeMillis()}")
            val name = json.optString("name", "Oyuncu")
            val avatar = json.optString("avatar", "👦")
            val currentLevel = json.optInt("currentLevel", 1)
            // When the key is absent, this falls back to currentLevel, but never below 1. For
            // example, currentLevel 5 gives 5 and currentLevel 0 gives 1.
            val highestLevelReached = json.optInt("highestLevelReached", maxOf(1, currentLevel))
            val totalScore = json.optInt("totalScore", 0)
            
            val completedLevels = mutableSetOf<Int>()
            json.optJSONArray("completedLevels")?.let { arr ->
                for (i in 0 until arr.length()) {
                    completedLevels.add(arr.getInt(i))
                }
            }
            // An absent or empty array falls back to {1}, the same as the constructor default.
            if (completedLevels.isEmpty()) {
                completedLevels.add(1)
            }

            val levelStars = mutableMapOf<Int, Int>()
            json.optJSONObject("levelStars")?.let { starsObj ->
                val keys = starsObj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Keys that are not integers, such as "x", are skipped instead of causing an
                    // error.
                    val lvl = key.toIntOrNull()
                    if (lvl != null) {
                        // getInt throws on a value that is not numeric, and arr.getInt above does
                        // the same; the exception leaves fromJson.
                        levelStars[lvl] = starsObj.getInt(key)
                    }
                }
            }

            return PlayerProfile(
                id = id,
                name = name,
                avatar = avatar,
                currentLevel = currentLevel,
                highestLevelReached = highestLevelReached,
                totalScore = totalScore,
                completedLevels = completedLevels,
                levelStars = levelStars
            )
        }

        fun listToJson(players: List<PlayerProfile>): String {
            val array = JSONArray()
            players.forEach { array.put(it.toJson()) }
            return array.toString()
        }

        fun listFromJson(jsonStr: String): List<PlayerProfile> {
            if (jsonStr.isBlank()) return emptyList()
            return try {
                val array = JSONArray(jsonStr)
                val list = mutableListOf<PlayerProfile>()
                for (i in 0 until array.length()) {
                    list.add(fromJson(array.getJSONObject(i)))
                }
                list
            } catch (e: Exception) {
                emptyList()
            }
        }
    }
}
