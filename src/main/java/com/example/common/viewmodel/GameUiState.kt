/*
 * Holds one immutable snapshot of the game screen: the current puzzle, cell and tray selection,
 * tray number counts, timing, moves, hints, scores, per-level stars, players, display settings,
 * which dialogs are open and the multiplayer room.
 */
package com.example.common.viewmodel

import com.example.common.model.AppLanguage
import com.example.common.model.MoveHistory
import com.example.common.model.MultiplayerRoom
import com.example.common.model.PlayerProfile
import com.example.common.model.PuzzleLevel

/**
 * As a data class, equality covers every constructor field, so two states match only when all
 * fields match. Only currentLevel lacks a default, and by default completedLevels already holds
 * level 1.
 */
data class GameUiState(
    val currentLevel: PuzzleLevel,
    val selectedCellId: String? = null,
    val selectedTrayNumber: Int? = null,
    val trayNumbersWithCounts: Map<Int, Int> = emptyMap(),
    // Map equality ignores order, so each shuffle counts here to make its state differ
    val trayShuffles: Int = 0,
    val moveHistory: List<MoveHistory> = emptyList(),
    val secondsElapsed: Int = 0,
    val movesCount: Int = 0,
    val hintsUsed: Int = 0,
    val isLevelCompleted: Boolean = false,
    val completedStars: Int = 0,
    val completedScore: Int = 0,
    val totalScore: Int = 0,
    val completedLevels: Set<Int> = setOf(1),
    val levelStars: Map<Int, Int> = emptyMap(),
    val players: List<PlayerProfile> = emptyList(),
    val activePlayer: PlayerProfile = PlayerProfile("p_1", "", "👦"),
    val isDarkMode: Boolean = false,
    val currentLanguage: AppLanguage = AppLanguage.DE,
    val isSoundEnabled: Boolean = true,
    val showLevelSelectDialog: Boolean = false,
    val showHowToPlayDialog: Boolean = false,
    val showCompetitionDialog: Boolean = false,
    val showEventDialog: Boolean = false,
    val showPlayerDialog: Boolean = false,
    val showOnlineRaceDialog: Boolean = false,
    val multiplayerRoom: MultiplayerRoom = MultiplayerRoom("MATH26"),
    val celebrationMessage: String = ""
)
