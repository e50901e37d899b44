package com.example.common.model

/**
 * Room state for multiplayer mode.
 */
data class MultiplayerRoom(
    val roomCode: String,
    val maxPlayers: Int = 4,
    val targetLevel: Int = 1,
    val status: RoomStatus = RoomStatus.LOBBY,
    val players: List<RoomPlayer> = emptyList(),
    val elapsedSeconds: Int = 0,
    val winnerPlayer: RoomPlayer? = null,
    val messageLog: List<String> = emptyList()
)
