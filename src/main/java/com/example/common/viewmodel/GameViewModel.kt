/*
 * Holds the whole game screen state in one StateFlow and changes it in response to UI events. At
 * startup it reads preferences and player profiles through the optional platform bridge, merges
 * progress kept under separate scalar keys into the active player, and builds the first level and
 * a default room. Board edits go through placeNumberIntoCell, which updates cells, tray counts and
 * move history, asks PuzzleEngine for the board status, and hands a solved board to
 * handleLevelCompletion, which writes progress back through savePlayersToDisk. Two coroutines
 * share the state: a one-second play timer that pauses while a level is completed, and a race loop
 * that simulates room standings. With a null bridge nothing is loaded or saved, defaults are used,
 * and no sound, haptic or share is produced.
 */
package com.example.common.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.common.bridge.PlatformBridge
import com.example.common.engine.LevelRepository
import com.example.common.engine.PuzzleEngine
import com.example.common.i18n.Localization
import com.example.common.model.AppLanguage
import com.example.common.model.CellType
import com.example.common.model.GridCell
import com.example.common.model.HapticType
import com.example.common.model.MoveHistory
import com.example.common.model.MultiplayerRoom
import com.example.common.model.PlayerProfile
import com.example.common.model.RoomPlayer
import com.example.common.model.RoomStatus
import com.example.common.model.SoundType

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import kotlin.math.abs
import kotlin.random.Random

/**
 * Every storage, sound, haptic and share call goes through a safe call on the bridge, so a null
 * bridge gives default preferences and a silent game without errors.
 */
class GameViewModel(
    private val platformBridge: PlatformBridge? = null
) : ViewModel() {

    /**
     * initializeState runs while _uiState is still unassigned, so nothing it calls may read
     * _uiState. savePlayersToDisk only touches the bridge and is safe to call there; playSound
     * reads _uiState and would throw a NullPointerException if called during initialization.
     */
    private val _uiState = MutableStateFlow(initializeState())
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()

    /**
     * At most one play timer runs at a time, because startTimer cancels the job stored here before
     * it launches a new one.
     */
    private var timerJob: Job? = null
    /**
     * Holds the simulated race loop so that starting a new race or playing again can cancel the
     * old loop first.
     */
    private var raceJob: Job? = null

    /**
     * Init blocks run after the property initializers above, so the timer starts only once
     * _uiState exists.
     */
    init {
        startTimer()
    }

    /**
     * Builds the first state from stored values. Each read passes its own default and also falls
     * back with ?: when the bridge is null, so a fresh install and a missing bridge both give the
     * same starting state.
     */
    private fun initializeState(): GameUiState {
        // Load preferences
        val savedDarkMode = platformBridge?.loadBoolean("is_dark_mode", false) ?: false
        val savedSoundEnabled = platformBridge?.loadBoolean("is_sound_enabled", true) ?: true
        val savedLangCode = platformBridge?.loadString("language_code", "DE") ?: "DE"
        // An unknown or malformed stored code falls back to DE instead of failing.
        val savedLanguage = AppLanguage.entries.find { it.code == savedLangCode } ?: AppLanguage.DE

        // Load players list
        val defaultsDeleted = platformBridge?.loadBoolean("defaults_deleted_by_user", false) ?: false
        // An absent key yields an empty string, which is handed to listFromJson. An empty result
        // is covered by the seeding branch below.
        val jsonPlayers = platformBridge?.loadString("players_json", "") ?: ""
        var loadedPlayers = PlayerProfile.listFromJson(jsonPlayers)

        // defaults_deleted_by_user is set when a player is renamed or deleted. After that, an
        // empty list is seeded with one unnamed profile instead of the two sample profiles. The
        // seeded list is saved at once so the next start reads it back.
        if (loadedPlayers.isEmpty()) {
            loadedPlayers = if (defaultsDeleted) {
                listOf(PlayerProfile("p_user", "", "👦", 1, 1, 0, setOf(1), emptyMap()))
            } else {
                listOf(
                    PlayerProfile("p_1", "Ali", "👦", 1, 1, 0, setOf(1), emptyMap()),
                    PlayerProfile("p_2", "Ayşe", "👧", 1, 1, 0, setOf(1), emptyMap())
                )
            }
            // Initialize local storage with this list
            platformBridge?.saveString("players_json", PlayerProfile.listToJson(loadedPlayers))
        }

        // Load active player ID
        val activePlayerId = platformBridge?.loadString("active_player_id", loadedPlayers.first().id) ?: loadedPlayers.first().id
        // The stored id may point to a player that is no longer in the list; the first player is
        // used then. The list is never empty at this point, so first() cannot throw.
        var activePlayer = loadedPlayers.find { it.id == activePlayerId } ?: loadedPlayers.first()

        // Merge progress saved under the scalar keys into the active player
        val savedLevel = platformBridge?.loadInt("last_active_level", 1) ?: 1
        val savedHighest = platformBridge?.loadInt("highest_level_reached", 1) ?: 1
        val savedScore = platformBridge?.loadInt("total_score_saved", 0) ?: 0
        val savedCompletedStr = platformBridge?.loadString("completed_levels_csv", "") ?: ""
        val savedCompleted = if (savedCompletedStr.isNotBlank()) {
            savedCompletedStr.split(",").mapNotNull { it.toIntOrNull() }.toSet()
        } else {
            emptySet()
        }

        // The branch runs whenever a scalar value is ahead of the profile or a non-empty completed
        // list is stored. Every field is merged with max or union, so running it again once both
        // sources agree changes nothing. Example: profile level 3, highest 5, score 120; scalar
        // keys level 4, highest 4, score 100. The merge gives level 4, highest 5, score 120.
        if (savedLevel > activePlayer.currentLevel || savedHighest > activePlayer.highestLevelReached || savedScore > activePlayer.totalScore || savedCompleted.isNotEmpty()) {
            val mergedCompleted = activePlayer.completedLevels + savedCompleted
            activePlayer = activePlayer.copy(
                currentLevel = maxOf(activePlayer.currentLevel, savedLevel),
                highestLevelReached = maxOf(activePlayer.highestLevelReached, maxOf(savedHighest, savedLevel)),
                totalScore = maxOf(activePlayer.totalScore, savedScore),
                completedLevels = if (mergedCompleted.isEmpty()) setOf(1) else mergedCompleted
            )
            // Update loaded players list and save
            loadedPlayers = loadedPlayers.map { if (it.id == activePlayer.id) activePlayer else it }
            // Writes both players_json and the scalar keys, so the two sources match on the next
            // start.
            savePlayersToDisk(loadedPlayers, activePlayer.id)
        }

        // Load initial level of the active player
        val levelNum = maxOf(1, activePlayer.currentLevel)
        val level = LevelRepository.getLevel(levelNum)
        // Turns the level's number list into a count per number, in shuffled order.
        val shuffledTrayMap = createShuffledTray(level.trayNumbers)

        // Create default multiplayer room
        val defaultRoom = MultiplayerRoom(
            roomCode = "MATH26",
            maxPlayers = 4,
            players = listOf(
                RoomPlayer(
                    id = activePlayer.id,
                    name = if (activePlayer.name.isNotBlank()) activePlayer.name else "Spieler 1", 
                    avatar = activePlayer.avatar,
                    isUser = true,
                    isConnected = true,
                    isReady = true
                ),
                RoomPlayer(
                    id = "p2",
                    name = "Max",
                    avatar = "🧑‍💻",
                    isConnected = true
                ),
                RoomPlayer(
                    id = "p3",
                    name = "Elena",
                    avatar = "👧",
                    isConnected = true
                ),
                RoomPlayer(
                    id = "p4",
                    name = "Can",
                    avatar = "👦",
                    isConnected = true
                )
            )
        )

        // Uses the same rule as the merge above: an empty completed set is shown as {1}.
        val initialCompleted = if (activePlayer.completedLevels.isEmpty()) setOf(1) else activePlayer.completedLevels

        return GameUiState(
            currentLevel = level,
            trayNumbersWithCounts = shuffledTrayMap,
            currentLanguage = savedLanguage,
            isSoundEnabled = savedSoundEnabled,
            isDarkMode = savedDarkMode,
            players = loadedPlayers,
            activePlayer = activePlayer,
            totalScore = activePlayer.totalScore,
            completedLevels = initialCompleted,
            levelStars = activePlayer.levelStars,
            multiplayerRoom = defaultRoom
        )
    }

    /**
     * Restarts the one-second play clock. The loop keeps running while a level is completed but
     * skips the increment, so the time freezes on the win screen. loadLevel and reset zero
     * secondsElapsed and call this again, so the count restarts on a fresh delay.
     */
    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            while (isActive) {
                delay(1000)
                val current = _uiState.value
                if (!current.isLevelCompleted) {
                    // update applies the copy atomically to the latest state, so a change made by
                    // another handler in between is not lost.
                    _uiState.update { it.copy(secondsElapsed = it.secondsElapsed + 1) }
                }
            }
        }
    }

    /**
     * Handles a tap on a grid cell. An unknown id is ignored. A non-input cell only clicks. A
     * pending tray number is placed here. Otherwise the tap toggles selection: tapping the already
     * selected cell clears it, and tapping another cell moves the selection there.
     */
    fun onCellClicked(cellId: String) {
        val state = _uiState.value
        val cell = state.currentLevel.cells.find { it.id == cellId } ?: return

        if (cell.type != CellType.BLANK_INPUT) {
            // Non-input cells only give click feedback
            playSound(SoundType.CLICK)
            return
        }

        playSound(SoundType.CLICK)
        triggerHaptic(HapticType.LIGHT)

        // Support "Click to Place" behavior if a tray number is currently selected
        if (state.selectedTrayNumber != null) {
            placeNumberIntoCell(cellId, state.selectedTrayNumber)
            
            // Clear selections after placing
            _uiState.update { it.copy(selectedCellId = null, selectedTrayNumber = null) }
            return
        }

        // Select / Toggle cell selection state
        _uiState.update { 
            val newSelectedId = if (it.selectedCellId == cellId) null else cellId
            it.copy(
                selectedCellId = newSelectedId,
                selectedTrayNumber = null // clear tray
            )
        }
    }

    /**
     * Handles a tap on a tray number. A count of 0 or a missing key ignores the tap. The order of
     * checks is: a selected cell takes the number first, then the first blank input cell in list
     * order, and only on a full board does the tap toggle a pending selection.
     */
    fun onTrayNumberClicked(number: Int) {
        val state = _uiState.value
        val availableCount = state.trayNumbersWithCounts[number] ?: 0
        if (availableCount <= 0) return

        playSound(SoundType.CLICK)
        triggerHaptic(HapticType.LIGHT)

        // If a grid cell is selected, place the number instantly
        val targetCellId = state.selectedCellId
        if (targetCellId != null) {
            placeNumberIntoCell(targetCellId, number)
            _uiState.update { it.copy(selectedCellId = null, selectedTrayNumber = null) }
            return
        }

        // If no cell is selected, auto-place into the first empty grid input cell instantly!
        val firstEmptyCell = state.currentLevel.cells.find { it.type == CellType.BLANK_INPUT && it.value.isBlank() }
        if (firstEmptyCell != null) {
            // The number lands without any selection, so the selection state stays as it is.
            placeNumberIntoCell(firstEmptyCell.id, number)
            return
        }

        // Toggle tray selection
        _uiState.update {
            // Tapping the same number again clears the pending selection.
            val newSelectedNum = if (it.selectedTrayNumber == number) null else number
            it.copy(
                selectedTrayNumber = newSelectedNum
            )
        }
    }

    /**
     * The single write path for the board, used by taps and hints. It builds the new cells, tray
     * counts and history from one snapshot, gets cell status and completion from PuzzleEngine,
     * then either stores the move or hands everything to handleLevelCompletion.
     */
    private fun placeNumberIntoCell(cellId: String, number: Int) {
        val state = _uiState.value
        val currentCells = state.currentLevel.cells
        val targetCell = currentCells.find { it.id == cellId } ?: return

        // Fixed cells are never overwritten, even when a hint or a stale selection names them.
        if (targetCell.type != CellType.BLANK_INPUT) return

        val prevValueStr = targetCell.value
        // A blank cell gives null here, so nothing is returned to the tray.
        val prevValueInt = prevValueStr.toIntOrNull()

        // 1. Write the number into the cell
        val updatedCellsList = currentCells.map {
            if (it.id == cellId) it.copy(value = number.toString()) else it
        }

        // 2. Adjust tray counts: take the placed number, give back the replaced one
        val newTrayCounts = state.trayNumbersWithCounts.toMutableMap()
        // The "?: 1" default makes a missing key end at 0 rather than -1. Example: counts {3:2}
        // and placing 3 over a cell holding 5 gives {3:1, 5:+1}. Placing the number a cell already
        // holds takes one and returns one, so the counts stay the same. A hint may place a number
        // that is spent on a wrong cell; its count then stays at 0.
        newTrayCounts[number] = ((newTrayCounts[number] ?: 1) - 1).coerceAtLeast(0)
        if (prevValueInt != null) {
            newTrayCounts[prevValueInt] = (newTrayCounts[prevValueInt] ?: 0) + 1
        }

        // 3. Keep move history
        val moveRecord = MoveHistory(
            cellId = cellId,
            previousValue = prevValueStr,
            previousTrayNumber = prevValueInt
        )
        // Undo restores previousValue and takes previousTrayNumber out of the tray again.
        val newHistory = state.moveHistory + moveRecord

        // 4. Run PuzzleEngine board status checks
        val (updatedCells, isCompleted) = PuzzleEngine.updateBoardStatus(state.currentLevel.equations, updatedCellsList)

        // Handle sound and haptic feedback
        playSound(SoundType.PLACE)
        triggerHaptic(HapticType.LIGHT)

        // evaluateEquation is compared with == true, so a null result counts as unsolved. The
        // before count uses the old cells and the after count the new ones. Example: 2 solved
        // before and 3 after triggers the CORRECT feedback; replacing a right value with a wrong
        // one does not.
        val previousSolvedEqs = state.currentLevel.equations.count { eq ->
            val cellMap = currentCells.associateBy { it.id }
            PuzzleEngine.evaluateEquation(eq, cellMap) == true
        }
        val newSolvedEqs = state.currentLevel.equations.count { eq ->
            val cellMap = updatedCells.associateBy { it.id }
            PuzzleEngine.evaluateEquation(eq, cellMap) == true
        }

        if (newSolvedEqs > previousSolvedEqs) {
            playSound(SoundType.CORRECT)
            triggerHaptic(HapticType.SUCCESS)
        }

        // On the completing placement movesCount is not raised, so handleLevelCompletion computes
        // stars from the moves made before it.
        if (isCompleted) {
            handleLevelCompletion(updatedCells, newTrayCounts, newHistory)
        } else {
            _uiState.update {
                it.copy(
                    currentLevel = it.currentLevel.copy(cells = updatedCells),
                    trayNumbersWithCounts = newTrayCounts,
                    moveHistory = newHistory,
                    movesCount = it.movesCount + 1
                )
            }
        }
    }

    /**
     * Scores the finished level from the current time, hint and move counts, advances the active
     * player, saves, and publishes the result in one update. Setting isLevelCompleted freezes the
     * timer and blocks undo and hints.
     */
    private fun handleLevelCompletion(
        finalCells: List<GridCell>,
        trayCounts: Map<Int, Int>,
        history: List<MoveHistory>
    ) {
        val state = _uiState.value
        val levelNum = state.currentLevel.levelNumber
        val earnedStars = PuzzleEngine.calculateStars(
            state.secondsElapsed,
            state.hintsUsed,
            state.movesCount
        )
        val earnedScore = PuzzleEngine.calculateScore(levelNum, state.secondsElapsed, state.hintsUsed)

        // Play victory sound and haptic
        playSound(SoundType.LEVEL_WIN)
        triggerHaptic(HapticType.SUCCESS)

        // Adds both the finished level and the next one. Example: finishing level 7 adds 7 and 8
        // to the set.
        val updatedCompleted = state.completedLevels + levelNum + (levelNum + 1)
        val existingStars = state.levelStars[levelNum] ?: 0
        // Keeps the best result per level. Example: 3 stars stored, 2 earned: 3 stay.
        val updatedLevelStars = state.levelStars + (levelNum to maxOf(earnedStars, existingStars))
        // Score is added on every completion, so replaying a level adds its score again.
        val newTotalScore = state.totalScore + earnedScore

        // Player profile progression update: advances to the next level and the highest reached level
        val nextPlayerLevel = levelNum + 1
        val newHighestReached = maxOf(state.activePlayer.highestLevelReached, nextPlayerLevel)
        
        val updatedPlayer = state.activePlayer.copy(
            currentLevel = nextPlayerLevel,
            highestLevelReached = newHighestReached,
            totalScore = newTotalScore,
            completedLevels = updatedCompleted,
            levelStars = updatedLevelStars
        )
        
        // Save local update
        val updatedPlayersList = state.players.map { if (it.id == updatedPlayer.id) updatedPlayer else it }
        // Saved before the state update, from the same computed list.
        savePlayersToDisk(updatedPlayersList, updatedPlayer.id)

        _uiState.update {
            it.copy(
                currentLevel = it.currentLevel.copy(cells = finalCells),
                trayNumbersWithCounts = trayCounts,
                moveHistory = history,
                isLevelCompleted = true,
                completedStars = earnedStars,
                completedScore = earnedScore,
                totalScore = newTotalScore,
                completedLevels = updatedCompleted,
                levelStars = updatedLevelStars,
                players = updatedPlayersList,
                activePlayer = updatedPlayer
            )
        }
    }

    /**
     * Empties the selected input cell and returns its number to the tray. It does nothing without
     * a selected, filled input cell. No history record is added and movesCount is unchanged. The
     * completion flag from the board check is discarded.
     */
    fun onClearSelectedCell() {
        val state = _uiState.value
        val targetCellId = state.selectedCellId ?: return
        val targetCell = state.currentLevel.cells.find { it.id == targetCellId } ?: return
        if (targetCell.type != CellType.BLANK_INPUT || targetCell.value.isBlank()) return

        val prevValueInt = targetCell.value.toIntOrNull()
        
        val updatedCellsList = state.currentLevel.cells.map {
            // The cell's own solved and error marks are cleared before the board check runs.
            if (it.id == targetCellId) it.copy(value = "", isSolved = false, isError = false) else it
        }

        val newTrayCounts = state.trayNumbersWithCounts.toMutableMap()
        if (prevValueInt != null) {
            newTrayCounts[prevValueInt] = (newTrayCounts[prevValueInt] ?: 0) + 1
        }

        val (updatedCells, _) = PuzzleEngine.updateBoardStatus(state.currentLevel.equations, updatedCellsList)
        playSound(SoundType.CLICK)

        _uiState.update {
            it.copy(
                currentLevel = it.currentLevel.copy(cells = updatedCells),
                selectedCellId = null, // auto-deselect
                trayNumbersWithCounts = newTrayCounts
            )
        }
    }

    /**
     * Reverts the last placement. It is blocked on an empty history and after completion, so a
     * finished level cannot be reopened this way.
     */
    fun onUndo() {
        val state = _uiState.value
        if (state.moveHistory.isEmpty() || state.isLevelCompleted) return

        val lastMove = state.moveHistory.last()
        val newHistory = state.moveHistory.dropLast(1)

        val targetCell = state.currentLevel.cells.find { it.id == lastMove.cellId } ?: return
        // The value now in the cell goes back to the tray, and the value it replaced is taken out
        // again. Example: a move that put 3 over 5 is undone as 3 +1 and 5 -1.
        val currentValInt = targetCell.value.toIntOrNull()

        // Put old value back
        val updatedCellsList = state.currentLevel.cells.map {
            if (it.id == lastMove.cellId) it.copy(value = lastMove.previousValue) else it
        }

        // Adjust tray counts: put number we just took back into the tray, and take old value back if it had one
        val newTrayCounts = state.trayNumbersWithCounts.toMutableMap()
        if (currentValInt != null) {
            newTrayCounts[currentValInt] = (newTrayCounts[currentValInt] ?: 0) + 1
        }
        if (lastMove.previousTrayNumber != null) {
            // The default of 1 makes a missing key end at 0.
            newTrayCounts[lastMove.previousTrayNumber] = (newTrayCounts[lastMove.previousTrayNumber] ?: 1) - 1
        }

        // Update board status
        val (updatedCells, isCompleted) = PuzzleEngine.updateBoardStatus(state.currentLevel.equations, updatedCellsList)
        playSound(SoundType.CLICK)
        triggerHaptic(HapticType.LIGHT)

        _uiState.update {
            it.copy(
                currentLevel = it.currentLevel.copy(cells = updatedCells),
                trayNumbersWithCounts = newTrayCounts,
                moveHistory = newHistory,
                isLevelCompleted = isCompleted
            )
        }
    }

    /**
     * Returns the current level to its start. The tray is reshuffled, selections, history, time,
     * moves and hints are zeroed, and the clock is restarted. Player progress and scores are left
     * as they are.
     */
    fun onResetLevel() {
        val state = _uiState.value
        // Reload the base level from repository to reset clean placements
        val cleanLevel = LevelRepository.getLevel(state.currentLevel.levelNumber)
        val shuffledTrayMap = createShuffledTray(cleanLevel.trayNumbers)
        playSound(SoundType.CLICK)
        triggerHaptic(HapticType.LIGHT)

        _uiState.update {
            it.copy(
                currentLevel = cleanLevel,
                selectedCellId = null,
                selectedTrayNumber = null,
                trayNumbersWithCounts = shuffledTrayMap,
                moveHistory = emptyList(),
                secondsElapsed = 0,
                movesCount = 0,
                hintsUsed = 0,
                isLevelCompleted = false
            )
        }
        startTimer()
    }

    fun onShuffleTray() {
        val state = _uiState.value
        // Only the key order changes. mutableMapOf keeps insertion order, and that order is the
        // display order. The counts stay the same. trayShuffles rises so the state is not equal to
        // the old one, which the state flow would drop.
        val shuffledKeys = state.trayNumbersWithCounts.keys.shuffled(Random(System.currentTimeMillis()))
        val newMap = mutableMapOf<Int, Int>()
        shuffledKeys.forEach { k ->
            newMap[k] = state.trayNumbersWithCounts[k] ?: 0
        }
        _uiState.update { it.copy(trayNumbersWithCounts = newMap, trayShuffles = it.trayShuffles + 1) }
        playSound(SoundType.CLICK)
        triggerHaptic(HapticType.LIGHT)
    }

    /**
     * Fills the first input cell, in list order, that is blank or does not match its expected
     * value. If that cell has no expected value, the hint stops there without checking later
     * cells.
     */
    fun onHint() {
        val state = _uiState.value
        if (state.isLevelCompleted) return

        // Find the first incorrect or blank grid cell
        val incorrectCell = state.currentLevel.cells.firstOrNull { 
            it.type == CellType.BLANK_INPUT && 
            (it.value.isBlank() || it.value != it.expectedValue?.toString())
        } ?: return

        val correctNum = incorrectCell.expectedValue ?: return

        // Play hint sound
        playSound(SoundType.HINT)
        triggerHaptic(HapticType.MEDIUM)

        // The count rises before placement, so a hint that finishes the level is scored.
        _uiState.update { it.copy(hintsUsed = it.hintsUsed + 1) }

        // Automatically put the correct number into that cell
        placeNumberIntoCell(incorrectCell.id, correctNum)
    }

    /**
     * Loads the level after the one on screen and records it as the profile's current level.
     */
    fun onNextLevel() {
        val nextNum = _uiState.value.currentLevel.levelNumber + 1
        loadLevel(nextNum)
        updateActivePlayerCurrentLevel(nextNum)
    }

    /**
     * Loads the chosen level, records it on the profile and closes the picker.
     */
    fun onSelectLevel(levelNumber: Int) {
        loadLevel(levelNumber)
        updateActivePlayerCurrentLevel(levelNumber)
        _uiState.update { it.copy(showLevelSelectDialog = false) }
    }

    /**
     * Only currentLevel changes; highestLevelReached is not raised by picking a level.
     */
    private fun updateActivePlayerCurrentLevel(lvl: Int) {
        val state = _uiState.value
        val updatedPlayer = state.activePlayer.copy(currentLevel = lvl)
        val updatedList = state.players.map { if (it.id == updatedPlayer.id) updatedPlayer else it }
        
        savePlayersToDisk(updatedList, updatedPlayer.id)
        _uiState.update { it.copy(players = updatedList, activePlayer = updatedPlayer) }
    }

    /**
     * Writes the full list and the active id, then mirrors the active player's progress into the
     * scalar keys that initializeState merges back. If activeId is not in the list the first
     * player is mirrored, and an empty list writes no scalar keys. It reads only its arguments and
     * the bridge, which lets initializeState call it.
     */
    private fun savePlayersToDisk(players: List<PlayerProfile>, activeId: String) {
        platformBridge?.saveString("players_json", PlayerProfile.listToJson(players))
        platformBridge?.saveString("active_player_id", activeId)
        
        val active = players.find { it.id == activeId } ?: players.firstOrNull()
        if (active != null) {
            platformBridge?.saveInt("last_active_level", active.currentLevel)
            platformBridge?.saveInt("highest_level_reached", active.highestLevelReached)
            platformBridge?.saveInt("total_score_saved", active.totalScore)
            platformBridge?.saveString("completed_levels_csv", active.completedLevels.joinToString(","))
        }
    }

    // Player Management methods
    fun setShowPlayerDialog(show: Boolean) {
        _uiState.update { it.copy(showPlayerDialog = show) }
        playSound(SoundType.CLICK)
    }

    /**
     * Switches to another profile. Picking the active player only closes the dialog. Otherwise the
     * chosen player's level is loaded fresh and its score, completed levels and stars replace
     * those in the state.
     */
    fun onSelectPlayer(player: PlayerProfile) {
        val state = _uiState.value
        if (player.id == state.activePlayer.id) {
            _uiState.update { it.copy(showPlayerDialog = false) }
            return
        }

        // Save preference of choosing this player, with its progress under the scalar keys
        savePlayersToDisk(state.players, player.id)
        playSound(SoundType.CLICK)
        triggerHaptic(HapticType.MEDIUM)

        // Switch state to the player's progress
        val lvl = maxOf(1, player.currentLevel)
        val level = LevelRepository.getLevel(lvl)
        val shuffledTrayMap = createShuffledTray(level.trayNumbers)

        // players is not changed here, because the chosen profile is already in the list.
        _uiState.update {
            it.copy(
                currentLevel = level,
                selectedCellId = null,
                selectedTrayNumber = null,
                trayNumbersWithCounts = shuffledTrayMap,
                moveHistory = emptyList(),
                secondsElapsed = 0,
                movesCount = 0,
                hintsUsed = 0,
                isLevelCompleted = false,
                totalScore = player.totalScore,
                completedLevels = if (player.completedLevels.isEmpty()) setOf(1) else player.completedLevels,
                levelStars = player.levelStars,
                activePlayer = player,
                showPlayerDialog = false
            )
        }
        startTimer()
    }

    /**
     * Adds a profile and switches to it. At 10 players the call is ignored without feedback. The
     * name is trimmed and may end up blank.
     */
    fun onAddPlayer(name: String, avatar: String) {
        val state = _uiState.value
        if (state.players.size >= 10) return

        val cleanName = name.trim()
        val newPlayer = PlayerProfile(
            id = "p_" + System.currentTimeMillis(),
            name = cleanName,
            avatar = avatar,
            currentLevel = 1,
            highestLevelReached = 1,
            totalScore = 0,
            completedLevels = setOf(1),
            levelStars = emptyMap()
        )

        val updatedList = state.players + newPlayer
        savePlayersToDisk(updatedList, newPlayer.id)
        // The list must be in the state before onSelectPlayer runs, since that method saves
        // state.players.
        _uiState.update { it.copy(players = updatedList) }

        // Switch directly into the new player's progress
        onSelectPlayer(newPlayer)
    }

    /**
     * Renames a profile in the list and, if it is active, in activePlayer. It also sets the flag
     * that stops the sample profiles from being seeded again.
     */
    fun onUpdatePlayerName(playerId: String, newName: String) {
        val state = _uiState.value
        val cleanName = newName.trim()

        platformBridge?.saveBoolean("defaults_deleted_by_user", true)

        val updatedList = state.players.map {
            if (it.id == playerId) it.copy(name = cleanName) else it
        }

        val newActivePlayer = if (state.activePlayer.id == playerId) {
            state.activePlayer.copy(name = cleanName)
        } else {
            state.activePlayer
        }

        savePlayersToDisk(updatedList, newActivePlayer.id)
        _uiState.update { it.copy(players = updatedList, activePlayer = newActivePlayer) }
        playSound(SoundType.CLICK)
    }

    /**
     * Removes a profile. If the list becomes empty, a single blank profile takes its place. When
     * the active player is deleted, the first remaining profile is selected and its level loaded.
     */
    fun onDeletePlayer(playerId: String) {
        val state = _uiState.value

        platformBridge?.saveBoolean("defaults_deleted_by_user", true)

        var updatedList = state.players.filter { it.id != playerId }

        if (updatedList.isEmpty()) {
            updatedList = listOf(
                PlayerProfile(
                    id = "p_" + System.currentTimeMillis(),
                    name = "",
                    avatar = "👦",
                    currentLevel = 1,
                    highestLevelReached = 1,
                    totalScore = 0,
                    completedLevels = setOf(1),
                    levelStars = emptyMap()
                )
            )
        }

        val activeId = state.activePlayer.id
        val nextActive = if (activeId == playerId) {
            updatedList.first()
        } else {
            state.activePlayer
        }

        savePlayersToDisk(updatedList, nextActive.id)
        // The list is published before onSelectPlayer, which saves state.players. The deleted id
        // no longer matches the new player, so onSelectPlayer takes its full switch path.
        _uiState.update { it.copy(players = updatedList) }
        if (activeId == playerId) {
            onSelectPlayer(nextActive)
        }
        playSound(SoundType.CLICK)
    }

    /**
     * Returns to level 1, records it on the profile and closes every dialog listed below.
     */
    fun onNavigateHome() {
        loadLevel(1)
        updateActivePlayerCurrentLevel(1)
        _uiState.update { 
            it.copy(
                isLevelCompleted = false,
                showLevelSelectDialog = false,
                showHowToPlayDialog = false,
                showCompetitionDialog = false,
                showEventDialog = false,
                showPlayerDialog = false
            ) 
        }
        playSound(SoundType.CLICK)
    }

    /**
     * Resets the board to a fresh copy of the given level and restarts the clock. It does not
     * touch the profile, so the public callers follow it with updateActivePlayerCurrentLevel.
     */
    private fun loadLevel(levelNumber: Int) {
        val level = LevelRepository.getLevel(levelNumber)
        val shuffledTrayMap = createShuffledTray(level.trayNumbers)
        playSound(SoundType.CLICK)

        _uiState.update {
            it.copy(
                currentLevel = level,
                selectedCellId = null,
                selectedTrayNumber = null,
                trayNumbersWithCounts = shuffledTrayMap,
                moveHistory = emptyList(),
                secondsElapsed = 0,
                movesCount = 0,
                hintsUsed = 0,
                isLevelCompleted = false,
                completedStars = 0,
                completedScore = 0
            )
        }
        startTimer()
    }

    // Settings

    fun toggleDarkMode() {
        // The new value is stored before the state changes, so the next start matches what is
        // shown.
        val newMode = !_uiState.value.isDarkMode
        platformBridge?.saveBoolean("is_dark_mode", newMode)
        _uiState.update { it.copy(isDarkMode = newMode) }
        playSound(SoundType.CLICK)
        triggerHaptic(HapticType.LIGHT)
    }

    fun setLanguage(lang: AppLanguage) {
        platformBridge?.saveString("language_code", lang.code)
        _uiState.update { it.copy(currentLanguage = lang) }
        playSound(SoundType.CLICK)
    }

    fun toggleSound() {
        // No click sound is played here, unlike the other settings.
        val newSound = !_uiState.value.isSoundEnabled
        platformBridge?.saveBoolean("is_sound_enabled", newSound)
        _uiState.update { it.copy(isSoundEnabled = newSound) }
    }

    fun setShowLevelSelect(show: Boolean) {
        _uiState.update { it.copy(showLevelSelectDialog = show) }
        playSound(SoundType.CLICK)
    }

    fun setShowHowToPlay(show: Boolean) {
        _uiState.update { it.copy(showHowToPlayDialog = show) }
        playSound(SoundType.CLICK)
    }

    fun setShowCompetitionDialog(show: Boolean) {
        _uiState.update { it.copy(showCompetitionDialog = show) }
        playSound(SoundType.CLICK)
    }

    fun setShowEventDialog(show: Boolean) {
        _uiState.update { it.copy(showEventDialog = show) }
        playSound(SoundType.CLICK)
    }

    fun setShowOnlineRaceDialog(show: Boolean) {
        _uiState.update { it.copy(showOnlineRaceDialog = show) }
        playSound(SoundType.CLICK)
    }

    /**
     * Builds a local lobby hosted by the active player. The code is "MATH" plus a number from 10
     * to 99. The room is filled with maxPlayers - 1 bot entries, ids guest_1 onward. Names and
     * avatars come from the lists by position; past five entries the fallback text is used.
     * Example: maxPlayers 3 gives the host plus the first two list entries. A maxPlayers of 1 or
     * less gives the host alone.
     */
    fun createMultiplayerRoom(maxPlayers: Int) {
        val state = _uiState.value
        val me = state.activePlayer
        
        // Generate a random room code
        val code = "MATH${(10..99).random()}"
        
        // The local player hosts the room
        val hostPlayer = RoomPlayer(
            id = me.id,
            name = if (me.name.isNotBlank()) me.name else "Spieler 1",
            avatar = me.avatar,
            isUser = true,
            isConnected = true,
            isReady = true
        )

        val opponents = mutableListOf<RoomPlayer>()
        val aiNames = listOf("Max", "Elena", "Can", "Sophie", "Lucas")
        val aiEmojis = listOf("🧑‍💻", "👧", "👦", "👩‍🎓", "🦊")
        
        for (i in 1 until maxPlayers) {
            opponents.add(
                RoomPlayer(
                    id = "guest_$i",
                    name = aiNames.getOrElse(i - 1) { "Freund $i" },
                    avatar = aiEmojis.getOrElse(i - 1) { "🌟" },
                    isUser = false,
                    isConnected = true,
                    isReady = false
                )
            )
        }

        val roomPlayers = listOf(hostPlayer) + opponents

        val newRoom = MultiplayerRoom(
            roomCode = code,
            maxPlayers = maxPlayers,
            status = RoomStatus.LOBBY,
            players = roomPlayers
        )

        // Replacing the room sets the status to LOBBY, so a running race loop breaks out on its
        // next tick.
        _uiState.update { it.copy(multiplayerRoom = newRoom) }
        playSound(SoundType.CLICK)
    }

    /**
     * No lookup is made. A lobby is built locally under the given code in upper case, with a fixed
     * host entry, the active player as a user who is not yet ready, and one guest entry.
     */
    fun joinMultiplayerRoom(code: String) {
        val state = _uiState.value
        val me = state.activePlayer
        
        // Simulated host and guest alongside the joining player
        val hostPlayer = RoomPlayer(
            id = "host_p",
            name = "Alex (Host)",
            avatar = "👑",
            isUser = false,
            isConnected = true,
            isReady = true
        )
        
        val userPlayer = RoomPlayer(
            id = me.id,
            name = if (me.name.isNotBlank()) me.name else "Spieler 1",
            avatar = me.avatar,
            isUser = true,
            isConnected = true,
            isReady = false
        )
        
        val others = listOf(
            RoomPlayer(
                id = "guest_1",
                name = "Mia",
                avatar = "🦄",
                isUser = false,
                isConnected = true,
                isReady = false
            )
        )
        
        val newRoom = MultiplayerRoom(
            roomCode = code.uppercase(),
            maxPlayers = 4,
            status = RoomStatus.LOBBY,
            players = listOf(hostPlayer, userPlayer) + others
        )
        
        _uiState.update { it.copy(multiplayerRoom = newRoom) }
        playSound(SoundType.CORRECT)
    }

    /**
     * Builds a localized invite for the code and hands it to the platform share sheet through the
     * bridge.
     */
    fun inviteFriendsToRace(code: String) {
        val state = _uiState.value
        val inviteMsg = Localization.getMultiplayerInviteMessage(state.currentLanguage, code)
        val title = Localization.string("invite_friends", state.currentLanguage)
        platformBridge?.shareText(title, inviteMsg)
        playSound(SoundType.CLICK)
        triggerHaptic(HapticType.LIGHT)
    }

    /**
     * Clears each player's race fields, switches the room to RACING and starts a loop that
     * advances a simulated clock once per second. The loop ends when someone finishes or when the
     * status is no longer RACING, for example after play again or a new room.
     */
    fun startMultiplayerRace() {
        val state = _uiState.value
        val currentRoom = state.multiplayerRoom
        
        val racingPlayers = currentRoom.players.map { p ->
            p.copy(
                solvedEquations = 0,
                progressPercent = 0f,
                finishTimeSeconds = null,
                rank = null,
                isFinished = false
            )
        }
        
        val startingRoom = currentRoom.copy(
            status = RoomStatus.RACING,
            players = racingPlayers,
            elapsedSeconds = 0,
            winnerPlayer = null
        )
        
        _uiState.update { it.copy(multiplayerRoom = startingRoom) }
        playSound(SoundType.CORRECT)
        triggerHaptic(HapticType.MEDIUM)

        // Cancelled first so only one loop writes standings.
        raceJob?.cancel()
        raceJob = viewModelScope.launch {
            var simulatedSeconds = 0
            
            while (isActive) {
                delay(1000)
                simulatedSeconds += 1
                val current = _uiState.value
                val room = current.multiplayerRoom
                
                if (room.status != RoomStatus.RACING) break
                
                var isAnyoneFinished = false
                val updatedPlayers = room.players.map { player ->
                    var solved = 0
                    if (player.isUser) {
                        // Simulated progress for the local player
                        solved = minOf(player.totalEquations, (simulatedSeconds + 1) / 3)
                    } else {
                        // Bots solve one equation every 4 to 8 seconds, depending on their name
                        val speedMod = (abs(player.name.hashCode()) % 5) + 4
                        // Example: speedMod 6 at second 13 gives 13 / 6 = 2 solved.
                        solved = minOf(player.totalEquations, simulatedSeconds / speedMod)
                    }
                    
                    // With totalEquations 0, this is 0f / 0, which is NaN, and the player counts
                    // as finished at once.
                    val progress = solved.toFloat() / player.totalEquations
                    val isFin = solved >= player.totalEquations
                    if (isFin) isAnyoneFinished = true
                    
                    player.copy(
                        solvedEquations = solved,
                        progressPercent = progress,
                        finishTimeSeconds = if (isFin && player.finishTimeSeconds == null) simulatedSeconds else player.finishTimeSeconds,
                        isFinished = isFin
                    )
                }
                
                // The race ends on the tick in which any player reaches totalEquations. All
                // players are then ranked 1 upward in comparator order, and the first becomes the
                // winner.
                if (isAnyoneFinished) {
                    // Rank players by progress
                    val sortedPlayers = updatedPlayers.sortedWith(ProgressDescendingComparator())
                        .mapIndexed { index, p ->
                            p.copy(rank = index + 1)
                        }
                    
                    val gameWinner = sortedPlayers.firstOrNull()
                    
                    val finishRoom = room.copy(
                        status = RoomStatus.FINISHED,
                        players = sortedPlayers,
                        elapsedSeconds = simulatedSeconds,
                        winnerPlayer = gameWinner
                    )
                    
                    _uiState.update { it.copy(multiplayerRoom = finishRoom) }
                    playSound(SoundType.VICTORY_APPLAUSE)
                    triggerHaptic(HapticType.SUCCESS)
                    break
                } else {
                    // Just update the standings
                    val standingsRoom = room.copy(
                        players = updatedPlayers,
                        elapsedSeconds = simulatedSeconds
                    )
                    // Each tick stores a copy of the room read at the start of that tick.
                    _uiState.update { it.copy(multiplayerRoom = standingsRoom) }
                }
            }
        }
    }

    /**
     * Stops the loop before resetting, so a last tick cannot write standings over the lobby. Code,
     * size and players are kept.
     */
    fun onMultiplayerPlayAgain() {
        raceJob?.cancel()
        val state = _uiState.value
        val currentRoom = state.multiplayerRoom
        
        val resetPlayers = currentRoom.players.map { p ->
            p.copy(
                solvedEquations = 0,
                progressPercent = 0f,
                finishTimeSeconds = null,
                rank = null,
                isFinished = false
            )
        }
        
        val lobbyRoom = currentRoom.copy(
            status = RoomStatus.LOBBY,
            players = resetPlayers,
            elapsedSeconds = 0,
            winnerPlayer = null
        )
        
        _uiState.update { it.copy(multiplayerRoom = lobbyRoom) }
        playSound(SoundType.CLICK)
    }

    /**
     * Fills the localized share text with the total score and the current level number, then
     * shares it through the bridge.
     */
    fun shareGame() {
        val state = _uiState.value
        val appTitle = Localization.getAppTitle(state.currentLanguage)
        val shareMsgFormat = Localization.string("share_message", state.currentLanguage)
        val finalMsg = shareMsgFormat.format(state.totalScore, state.currentLevel.levelNumber)
        platformBridge?.shareText(appTitle, finalMsg)
        triggerHaptic(HapticType.LIGHT)
    }

    // Helpers
    private fun playSound(type: SoundType) {
        // The setting is read at call time, so turning sound off silences every later call at
        // once.
        if (_uiState.value.isSoundEnabled) {
            platformBridge?.playSound(type)
        }
    }

    private fun triggerHaptic(type: HapticType) {
        // Haptics are not tied to the sound setting.
        platformBridge?.triggerHaptic(type)
    }

    /**
     * Stops both loops when the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
        raceJob?.cancel()
    }

    companion object {
        /**
         * Counts each number of a level's list, keyed in shuffled order. mutableMapOf keeps
         * insertion order, so the first appearance of a number decides its place. Example:
         * [2,5,2,7] shuffled to [5,2,7,2] gives {5:1, 2:2, 7:1}. An empty list gives an empty map.
         */
        fun createShuffledTray(numbers: List<Int>): Map<Int, Int> {
            // Shuffle twice with a nanosecond-seeded generator and count each number
            val rng = Random(System.nanoTime())
            val shuffledList = numbers.shuffled(rng).shuffled(rng)
            val map = mutableMapOf<Int, Int>()
            shuffledList.forEach { num ->
                map[num] = (map[num] ?: 0) + 1
            }
            return map
        }
    }
}
