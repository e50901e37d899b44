/*
 * Renders the main puzzle screen from one state snapshot collected from GameViewModel, and sends
 * every user action back to the view model as a call instead of changing anything locally. The
 * scaffold holds a fixed header and footer around a scrolling column capped at 640dp wide, which
 * contains the status banners, the crossword board and the number tray. Modal dialogs are composed
 * after the scaffold, each only while its flag in the state is true, and closing one means asking
 * the view model to clear that flag. The back gesture reads the same flags, so the state object
 * alone decides what is on screen and what back does.
 */
package com.example.common.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.common.i18n.Localization
import com.example.common.model.AppLanguage
import com.example.common.model.CellType
import com.example.common.ui.components.BonsaiArtwork
import com.example.common.ui.components.CompetitionLeaderboardDialog
import com.example.common.ui.components.CrosswordBoard
import com.example.common.ui.components.GameControlBar
import com.example.common.ui.components.HowToPlayDialog
import com.example.common.ui.components.KidsMascotBanner
import com.example.common.ui.components.LevelCompletedDialog
import com.example.common.ui.components.LevelSelectDialog
import com.example.common.ui.components.NumberTray
import com.example.common.ui.components.OnlineRaceBanner
import com.example.common.ui.components.OnlineRaceDialog
import com.example.common.ui.components.PersistentFooter
import com.example.common.ui.components.PersistentHeader
import com.example.common.ui.components.PlayerBar
import com.example.common.ui.components.PlayerProfilesDialog
import com.example.common.viewmodel.GameViewModel
import com.example.ui.theme.EmeraldPrimary

/**
 * Holds no local state beyond the collected snapshot, so each new emission recomposes the whole
 * screen. The modifier is applied to the scaffold before the fill and the test tag.
 */
@Composable
fun GameScreen(
    viewModel: GameViewModel,
    modifier: Modifier = Modifier
) {
    // collectAsState subscribes while this composable is in composition. Reading through the
    // delegate means every field access below sees the latest emitted state.
    val uiState by viewModel.uiState.collectAsState()
    // Looks up the selected cell by id among the current level's cells. The result is null when no
    // cell there carries selectedCellId, for example when nothing is selected.
    val selectedCell = uiState.currentLevel.cells.find { it.id == uiState.selectedCellId }
    // True only for a BLANK_INPUT cell whose value has a non-whitespace character. Other cell
    // types, empty inputs and a null selection all give false. NumberTray receives this flag
    // together with onClearSelectedCell.
    val selectedCellHasValue = selectedCell != null && selectedCell.type == CellType.BLANK_INPUT && selectedCell.value.isNotBlank()

    // Handle Android hardware/gesture back button on the puzzle or modal dialogs
    val isAnyDialogOpen = uiState.isLevelCompleted ||
            uiState.showLevelSelectDialog ||
            uiState.showHowToPlayDialog ||
            uiState.showCompetitionDialog ||
            uiState.showPlayerDialog ||
            uiState.showOnlineRaceDialog ||
            uiState.showEventDialog

    // Back is intercepted only while a dialog is open or the level number is above 1. On level 1
    // with nothing open, the handler is disabled and the system's default back behaviour runs. The
    // branches below test the same flags as isAnyDialogOpen, plus the level check, so one branch
    // always matches whenever the handler is enabled.
    BackHandler(enabled = isAnyDialogOpen || uiState.currentLevel.levelNumber > 1) {
        // Branch order sets the priority, and one press handles only the first true flag. If both
        // the level-completed and level-select flags are set, the first press advances the level
        // and the picker stays open for the next press.
        when {
            // Back on the completion dialog does not just dismiss it. It advances the level
            // exactly like the dialog's Play Next button.
            uiState.isLevelCompleted -> viewModel.onNextLevel()
            uiState.showLevelSelectDialog -> viewModel.setShowLevelSelect(false)
            uiState.showHowToPlayDialog -> viewModel.setShowHowToPlay(false)
            uiState.showCompetitionDialog -> viewModel.setShowCompetitionDialog(false)
            uiState.showPlayerDialog -> viewModel.setShowPlayerDialog(false)
            uiState.showOnlineRaceDialog -> viewModel.setShowOnlineRaceDialog(false)
            uiState.showEventDialog -> viewModel.setShowEventDialog(false)
            // With no dialog open, back from level 2 or later goes home through the same call as
            // the control bar's home button.
            uiState.currentLevel.levelNumber > 1 -> viewModel.onNavigateHome()
        }
    }

    // Header actions and the how-to-play trigger go straight to the view model. The footer only
    // reads language and theme.
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .testTag("game_screen_scaffold"),
        topBar = {
            PersistentHeader(
                currentLanguage = uiState.currentLanguage,
                isDarkMode = uiState.isDarkMode,
                isSoundEnabled = uiState.isSoundEnabled,
                onToggleDarkMode = { viewModel.toggleDarkMode() },
                onLanguageChange = { viewModel.setLanguage(it) },
                onToggleSound = { viewModel.toggleSound() },
                onShare = { viewModel.shareGame() },
                onHowToPlay = { viewModel.setShowHowToPlay(true) }
            )
        },
        bottomBar = {
            PersistentFooter(
                language = uiState.currentLanguage,
                isDarkMode = uiState.isDarkMode
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopCenter
        ) {
            // All contents sit inside a scrolling wrapper constrained to 640dp
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .widthIn(max = 640.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Flexible space for major scrolling contents
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Dynamic Player Score Pill
                    PlayerBar(
                        activePlayer = uiState.activePlayer,
                        currentLanguage = uiState.currentLanguage,
                        isDarkMode = uiState.isDarkMode,
                        onClick = { viewModel.setShowPlayerDialog(true) }
                    )

                    // Playtime, home, level select, Undo, Reset & Hint buttons
                    GameControlBar(
                        levelNumber = uiState.currentLevel.levelNumber,
                        difficulty = uiState.currentLevel.difficulty,
                        secondsElapsed = uiState.secondsElapsed,
                        canUndo = uiState.moveHistory.isNotEmpty(),
                        language = uiState.currentLanguage,
                        isDarkMode = uiState.isDarkMode,
                        onBackHome = { viewModel.onNavigateHome() },
                        onOpenLevelSelect = { viewModel.setShowLevelSelect(true) },
                        onUndo = { viewModel.onUndo() },
                        onReset = { viewModel.onResetLevel() },
                        onHint = { viewModel.onHint() }
                    )

                    // Kid-friendly Mascot Progress Banner
                    KidsMascotBanner(
                        levelNumber = uiState.currentLevel.levelNumber,
                        playerName = uiState.activePlayer.name,
                        language = uiState.currentLanguage,
                        isDarkMode = uiState.isDarkMode
                    )

                    // Kid-friendly Bonsai Garden Goal/Target Progression
                    DailyGoalBanner(
                        currentScore = uiState.totalScore,
                        targetScore = maxOf(300, (uiState.currentLevel.levelNumber + 1) * 150),
                        language = uiState.currentLanguage,
                        isDarkMode = uiState.isDarkMode,
                        onOpenCompetition = { viewModel.setShowCompetitionDialog(true) }
                    )

                    // Online Multiplayer Leaderboard/Round Racing Banner
                    OnlineRaceBanner(
                        currentLanguage = uiState.currentLanguage,
                        isDarkMode = uiState.isDarkMode,
                        onOpenLobby = { viewModel.setShowOnlineRaceDialog(true) }
                    )

                    // Crossword board grid
                    CrosswordBoard(
                        rows = uiState.currentLevel.rows,
                        cols = uiState.currentLevel.cols,
                        cells = uiState.currentLevel.cells,
                        selectedCellId = uiState.selectedCellId,
                        isDarkMode = uiState.isDarkMode,
                        onCellClicked = { viewModel.onCellClicked(it) }
                    )
                }

                // Number Tray + Shuffle + Clear at the bottom
                NumberTray(
                    trayNumbersWithCounts = uiState.trayNumbersWithCounts,
                    selectedTrayNumber = uiState.selectedTrayNumber,
                    selectedCellHasValue = selectedCellHasValue,
                    currentLanguage = uiState.currentLanguage,
                    isDarkMode = uiState.isDarkMode,
                    onTrayNumberClicked = { viewModel.onTrayNumberClicked(it) },
                    onClearSelectedCell = { viewModel.onClearSelectedCell() },
                    onShuffleTray = { viewModel.onShuffleTray() }
                )
            }
        }
    }

    // --- Level completed pop up ---
    if (uiState.isLevelCompleted) {
        // onPlayNext and onNextLevel both call onNextLevel, so either button advances the same
        // way. Home and share reuse the calls wired to the control bar and the header.
        LevelCompletedDialog(
            levelNumber = uiState.currentLevel.levelNumber,
            earnedStars = uiState.completedStars,
            earnedScore = uiState.completedScore,
            secondsElapsed = uiState.secondsElapsed,
            currentLanguage = uiState.currentLanguage,
            isDarkMode = uiState.isDarkMode,
            onPlayNext = { viewModel.onNextLevel() },
            onBackToHome = { viewModel.onNavigateHome() },
            onShareResult = { viewModel.shareGame() },
            onNextLevel = { viewModel.onNextLevel() }
        )
    }

    // --- Gameboard picker pop-up ---
    if (uiState.showLevelSelectDialog) {
        // Choosing a level is handed to onSelectLevel. This code never clears
        // showLevelSelectDialog on selection, so whether the picker closes after a choice depends
        // on that call.
        LevelSelectDialog(
            currentLevelNumber = uiState.currentLevel.levelNumber,
            completedLevels = uiState.completedLevels,
            levelStars = uiState.levelStars,
            language = uiState.currentLanguage,
            isDarkMode = uiState.isDarkMode,
            onLevelSelected = { viewModel.onSelectLevel(it) },
            onDismiss = { viewModel.setShowLevelSelect(false) }
        )
    }

    // --- How to play guide pop up ---
    if (uiState.showHowToPlayDialog) {
        // Its only callback is dismiss, which clears showHowToPlayDialog, the same thing a back
        // press does.
        HowToPlayDialog(
            currentLanguage = uiState.currentLanguage,
            isDarkMode = uiState.isDarkMode,
            onDismiss = { viewModel.setShowHowToPlay(false) }
        )
    }

    // --- Competition Leaderboard pop-up ---
    if (uiState.showCompetitionDialog) {
        // Opened by tapping the daily goal banner. Both onDismiss and back clear
        // showCompetitionDialog.
        CompetitionLeaderboardDialog(
            totalScore = uiState.totalScore,
            players = uiState.players,
            activePlayer = uiState.activePlayer,
            currentLanguage = uiState.currentLanguage,
            isDarkMode = uiState.isDarkMode,
            onDismiss = { viewModel.setShowCompetitionDialog(false) }
        )
    }

    // --- Player profiles and registry management dialog ---
    if (uiState.showPlayerDialog) {
        // Every profile change (select, add, delete, rename) is a view model call. The dialog
        // shows the result only once a new state with an updated players list and activePlayer is
        // emitted.
        PlayerProfilesDialog(
            players = uiState.players,
            activePlayer = uiState.activePlayer,
            language = uiState.currentLanguage,
            isDarkMode = uiState.isDarkMode,
            onSelectPlayer = { viewModel.onSelectPlayer(it) },
            onAddPlayer = { name, avatar -> viewModel.onAddPlayer(name, avatar) },
            onDeletePlayer = { viewModel.onDeletePlayer(it) },
            onUpdatePlayerName = { id, name -> viewModel.onUpdatePlayerName(id, name) },
            onDismiss = { viewModel.setShowPlayerDialog(false) }
        )
    }

    // --- Online Multiplayer Lobby/Race/Results pop-up ---
    if (uiState.showOnlineRaceDialog) {
        // Renders uiState.multiplayerRoom. Creating, joining, inviting, starting and replaying are
        // all view model calls, with the player count or room code passed through unchanged.
        OnlineRaceDialog(
            room = uiState.multiplayerRoom,
            currentLanguage = uiState.currentLanguage,
            isDarkMode = uiState.isDarkMode,
            onDismiss = { viewModel.setShowOnlineRaceDialog(false) },
            onCreateRoom = { count -> viewModel.createMultiplayerRoom(count) },
            onJoinRoom = { code -> viewModel.joinMultiplayerRoom(code) },
            onInviteFriends = { code -> viewModel.inviteFriendsToRace(code) },
            onStartRace = { viewModel.startMultiplayerRace() },
            onPlayNext = { viewModel.onMultiplayerPlayAgain() }
        )
    }
}

/**
 * Shows score progress toward a target chosen by the caller as max(300, (level + 1) * 150). Levels
 * 1 and 0 both give 300, level 2 gives 450 and level 3 gives 600. A tap anywhere on the banner
 * opens the competition dialog.
 */
@Composable
private fun DailyGoalBanner(
    currentScore: Int,
    targetScore: Int,
    language: AppLanguage,
    isDarkMode: Boolean,
    onOpenCompetition: () -> Unit
) {
    // Keep a sliver of the bar visible even at zero score
    val progress = (currentScore.toFloat() / targetScore).coerceIn(0.05f, 1.0f)
    // Worked progress values with a target of 300: a score of 120 gives 0.4, a score of 0 gives
    // the 0.05 floor, and a score of 450 is capped at 1.0. The surface and its colour switch
    // between a dark and a light variant on isDarkMode.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 4.dp)
            .clickable { onOpenCompetition() }
            .testTag("daily_goal_banner"),
        shape = RoundedCornerShape(12.dp),
        color = if (isDarkMode) Color(0xFF132019) else Color(0xFFE8F5EE)
    ) {
        // SpaceBetween pushes the label group to the start of the row and the fixed-width progress
        // group to its end.
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The artwork and the two localized labels, keyed daily_goal and competition, sit side
            // by side with 8dp gaps.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                BonsaiArtwork(size = 28.dp, showGlow = false)
                Column {
                    Text(
                        text = Localization.string("daily_goal", language),
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            color = if (isDarkMode) Color(0xFFE2E8F0) else Color(0xFF1E293B)
                        )
                    )
                    Text(
                        text = Localization.string("competition", language),
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = 10.sp,
                            color = EmeraldPrimary,
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                }
            }
            // The fixed 140dp width keeps the bar's length independent of the label widths. Inside
            // it, the bar takes whatever width the score text leaves.
            Row(
                modifier = Modifier.width(140.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The lambda form of progress is read when the bar draws. Because the value is the
                // clamped ratio, the bar never looks empty and never overflows, even when the
                // score passes the target.
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .weight(1f)
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp)),
                    color = EmeraldPrimary,
                    trackColor = if (isDarkMode) Color(0xFF23382C) else Color(0xFFCBD5E1)
                )
                // Shows the raw, unclamped numbers. A score of 450 against 300 reads 450/300 while
                // the bar is full, and 0 reads 0/300 while the bar shows its 5% sliver.
                Text(
                    text = "$currentScore/$targetScore",
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        color = EmeraldPrimary
                    )
                )
            }
        }
    }
}
