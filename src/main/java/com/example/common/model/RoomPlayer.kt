/*
 * Immutable per-player room state: identity, host and ready flags, solved equations against a
 * default total of four, and finish time and rank that default to null.
 */
package com.example.common.model

data class RoomPlayer(
    val id: String,
    val name: String,
    val avatar: String,
    val isHost: Boolean = false,
    val isReady: Boolean = false,
    val solvedEquations: Int = 0,
    val totalEquations: Int = 4,
    val progressPercent: Float = 0f,
    val finishTimeSeconds: Int? = null,
    val rank: Int? = null,
    val isUser: Boolean = false,
    val isFinished: Boolean = false,
    val isConnected: Boolean = false
)
