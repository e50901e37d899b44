/*
 * Enumerates seven sound kinds, from clicks and placements to errors and applause.
 */
package com.example.common.model

enum class SoundType {
    CLICK, PLACE, CORRECT, ERROR, LEVEL_WIN, HINT, VICTORY_APPLAUSE
}
