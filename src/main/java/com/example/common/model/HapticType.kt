package com.example.common.model

/**
 * Haptic feedback types.
 */
enum class HapticType {
    /**
     * Ordinals follow this order, so reordering changes any ordinal-based lookup.
     */
    LIGHT, MEDIUM, SUCCESS, ERROR
}
