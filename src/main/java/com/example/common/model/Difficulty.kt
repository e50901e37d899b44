package com.example.common.model

/**
 * Difficulty levels of mathematical puzzles.
 */
enum class Difficulty(val labelKey: String) {
    /**
     * Ordinals follow this order, so reordering changes any ordinal-based comparison.
     */
    EASY("diff_easy"),
    MEDIUM("diff_medium"),
    HARD("diff_hard"),
    EXPERT("diff_expert")
}
