/*
 * Drives GameViewModel through the Android bridge on the first level. It checks tray counts,
 * hints, completion, stored progress, the player list and the race room. Each step calls a handler
 * and reads uiState right after it; only the race needs the main looper advanced. Saved values are
 * read straight from the preferences file the bridge writes. A second view model built on the same
 * context shows what a restart restores.
 */
package com.example.common.viewmodel

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.AndroidPlatformBridge
import com.example.common.model.RoomStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The view model as MainActivity builds it, on the Android bridge.
 */
@RunWith(RobolectricTestRunner::class)
class GameViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("math_puzzle_prefs", Context.MODE_PRIVATE)

    private fun newViewModel() = GameViewModel(AndroidPlatformBridge(context))

    private val GameViewModel.state get() = uiState.value

    /**
     * first throws if no cell has the id, so a wrong id fails the test at once.
     */
    private fun GameViewModel.cellValue(id: String) = state.currentLevel.cells.first { it.id == id }.value

    @Test
    fun trayCountsFollowPlaceReplaceUndoAndClear() {
        val vm = newViewModel()
        // Level 1 has blanks r0c2, r2c0 and r2c4 and a tray holding one each of 8, 2, 6 and 5.
        // Selecting a cell and then a number places that number.
        vm.onCellClicked("r0c2"); vm.onTrayNumberClicked(2)
        assertEquals(0, vm.state.trayNumbersWithCounts[2])
        // Replacing gives the old number back
        vm.onCellClicked("r0c2"); vm.onTrayNumberClicked(6)
        // Putting 6 over 2 returns the 2 to the tray and spends the 6.
        assertEquals(mapOf(8 to 1, 2 to 1, 6 to 0, 5 to 1), vm.state.trayNumbersWithCounts)
        // A spent number is refused
        vm.onCellClicked("r2c0"); vm.onTrayNumberClicked(6)
        assertEquals("", vm.cellValue("r2c0"))

        // Undo restores the 2 and swaps the counts back.
        vm.onUndo()
        assertEquals("2", vm.cellValue("r0c2"))
        assertEquals(mapOf(8 to 1, 2 to 0, 6 to 1, 5 to 1), vm.state.trayNumbersWithCounts)

        vm.onCellClicked("r0c2"); vm.onClearSelectedCell()
        assertEquals("", vm.cellValue("r0c2"))
        // Clearing returns the number to the tray and drops the selection.
        assertEquals(1, vm.state.trayNumbersWithCounts[2])
        assertEquals(null, vm.state.selectedCellId)
    }

    @Test
    fun numberFirstGoesToFirstBlankThenWaitsForCellWhenBoardIsFull() {
        val vm = newViewModel()
        // With no cell selected, the number goes into the first empty blank, r0c2.
        vm.onTrayNumberClicked(2)
        assertEquals("2", vm.cellValue("r0c2"))
        vm.onTrayNumberClicked(8); vm.onTrayNumberClicked(5)
        // 8 and 5 fill the two remaining blanks; the board is then judged, and the wrong 2 is
        // flagged.
        assertTrue(vm.state.currentLevel.cells.first { it.id == "r0c2" }.isError)
        // No blank left: the number is held until a cell is tapped
        vm.onTrayNumberClicked(6)
        assertEquals(6, vm.state.selectedTrayNumber)
        vm.onCellClicked("r0c2")
        assertEquals("6", vm.cellValue("r0c2"))
        // The held number is used once it is placed.
        assertEquals(null, vm.state.selectedTrayNumber)
    }

    @Test
    fun hintPlacesAnswerAndCountsEvenWhenItFinishesTheLevel() {
        val vm = newViewModel()
        // The answer 6 is spent on a wrong cell: the hint still places it, and the count stays at 0
        vm.onCellClicked("r2c0"); vm.onTrayNumberClicked(6)
        vm.onHint()
        assertEquals("6", vm.cellValue("r0c2"))
        // The count stays at 0 rather than going below it.
        assertEquals(0, vm.state.trayNumbersWithCounts[6])
        assertEquals(1, vm.state.hintsUsed)

        // 5 replaces the 6 on r2c0; the second hint then fills the last blank and completes the
        // level.
        vm.onCellClicked("r2c0"); vm.onTrayNumberClicked(5)
        vm.onHint()
        assertTrue(vm.state.isLevelCompleted)
        assertEquals(2, vm.state.hintsUsed)
        // Two hints give one star and a score of 600.
        assertEquals(1, vm.state.completedStars)
        assertEquals(600, vm.state.completedScore)
    }

    @Test
    fun completingLevelSavesScoreStarsAndNextLevelAndUnlocksIt() {
        val vm = newViewModel()
        // The answers are 6, 5 and 8, all placed without hints.
        vm.onCellClicked("r0c2"); vm.onTrayNumberClicked(6)
        vm.onCellClicked("r2c0"); vm.onTrayNumberClicked(5)
        vm.onCellClicked("r2c4"); vm.onTrayNumberClicked(8)

        assertTrue(vm.state.isLevelCompleted)
        assertEquals(3, vm.state.completedStars)
        assertEquals(700, vm.state.totalScore)
        // After level 1 is finished, the expected set holds both 1 and 2.
        assertEquals(setOf(1, 2), vm.state.completedLevels)
        // The level to resume and the score are written to these preference keys as soon as the
        // level is completed.
        assertEquals(2, prefs.getInt("last_active_level", 0))
        assertEquals(700, prefs.getInt("total_score_saved", 0))
        // Undo is refused once the level is done
        vm.onUndo()
        assertEquals("8", vm.cellValue("r2c4"))

        // A second view model on the same context starts at level 2 and keeps three stars for
        // level 1.
        val again = newViewModel()
        assertEquals(2, again.state.currentLevel.levelNumber)
        assertEquals(mapOf(1 to 3), again.state.levelStars)
    }

    @Test
    fun storedScalarKeysMergeIntoActivePlayerAtStart() {
        // commit writes synchronously, so the values exist before the view model reads them.
        prefs.edit()
            .putInt("last_active_level", 5)
            .putInt("total_score_saved", 700)
            .putString("completed_levels_csv", "1,2,x")
            .commit()
        val vm = newViewModel()
        // The stored level 5 raises both the current and the highest level of the active player.
        assertEquals(5, vm.state.activePlayer.currentLevel)
        assertEquals(5, vm.state.activePlayer.highestLevelReached)
        assertEquals(700, vm.state.totalScore)
        // The entry "x" in the list is skipped.
        assertEquals(setOf(1, 2), vm.state.completedLevels)
        assertEquals(5, vm.state.currentLevel.levelNumber)
        // The other player keeps its own progress
        assertEquals(1, vm.state.players.first { it.id == "p_2" }.currentLevel)
    }

    @Test
    fun playerListIsCappedAtTenAndNeverLeftEmpty() {
        val vm = newViewModel()
        // Nine adds bring the list to ten, so it starts with two players; "Kid 8" is refused, and
        // "Kid 7", the last one accepted, is active.
        repeat(9) { vm.onAddPlayer("Kid $it", "🐼") }
        assertEquals(10, vm.state.players.size)
        assertEquals("Kid 7", vm.state.activePlayer.name)
        vm.onAddPlayer("Eleven", "🦁")
        assertEquals(10, vm.state.players.size)

        // The ids are collected first, since the list in state changes with each delete.
        vm.state.players.map { it.id }.forEach { vm.onDeletePlayer(it) }
        assertEquals(1, vm.state.players.size)
        // Deleting the last player leaves one new player with an empty name, and that player is
        // active.
        assertEquals("", vm.state.activePlayer.name)
        assertEquals(vm.state.players.single().id, vm.state.activePlayer.id)
        // The sample players do not come back at the next start
        assertEquals(1, newViewModel().state.players.size)
    }

    @Test
    fun raceEndsWithWinnerAndRanksByProgress() {
        val vm = newViewModel()
        vm.createMultiplayerRoom(4)
        assertEquals(4, vm.state.multiplayerRoom.players.size)
        vm.startMultiplayerRace()
        assertEquals(RoomStatus.RACING, vm.state.multiplayerRoom.status)
        // Advancing the main looper by 30 seconds runs the race timers to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))

        val room = vm.state.multiplayerRoom
        assertEquals(RoomStatus.FINISHED, room.status)
        // Ranks follow list order, so the list is sorted by rank, with the winner first at full
        // progress.
        assertEquals(listOf(1, 2, 3, 4), room.players.map { it.rank })
        assertEquals(room.players.first(), room.winnerPlayer)
        assertEquals(1f, room.winnerPlayer!!.progressPercent)
        val progress = room.players.map { it.progressPercent }
        assertEquals(progress.sortedDescending(), progress)

        // Playing again resets the status, ranks and progress.
        vm.onMultiplayerPlayAgain()
        assertEquals(RoomStatus.LOBBY, vm.state.multiplayerRoom.status)
        assertTrue(vm.state.multiplayerRoom.players.all { it.rank == null && it.progressPercent == 0f })
    }
}
