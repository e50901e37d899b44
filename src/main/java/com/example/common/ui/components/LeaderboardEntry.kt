package com.example.common.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Private, so only this file can construct or read it.
 */
private data class LeaderboardEntry(
    val rank: Int,
    val name: String,
    val score: Int,
    val avatarColor: Color,
    val isUser: Boolean
)
