/*
 * Each test launches a fresh MainActivity under Robolectric and drives the real Compose UI through
 * test tags and localized labels. The tests start from the app's defaults: German text, player
 * Ali, level 1. They check screen text, the "math_puzzle_prefs" SharedPreferences, the share
 * intents started, and the shadow tone generator and vibrator. The helpers share one pattern: act,
 * then wait for idle so the next assertion sees the recomposed screen. Timers advance only when
 * idle moves the main looper's clock forward.
 */
package com.example

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.common.i18n.Localization
import com.example.common.model.AppLanguage
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.shadows.ShadowVibrator
import java.time.Duration

/**
 * Each job of the app, driven through MainActivity's screen.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Robolectric gives each test a new application and preferences, so no test sees another's
     * progress.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    private fun tag(tag: String): SemanticsNodeInteraction = rule.onNodeWithTag(tag)

    // Scrolls a node of the scrolling screen into view first, as a user would
    private fun click(tag: String) = click(tag(tag))

    /**
     * performScrollTo fails on a node with no scrollable ancestor. Nodes in dialogs and popups are
     * therefore clicked without scrolling.
     */
    private fun click(node: SemanticsNodeInteraction) {
        if (hasAnyAncestor(hasScrollAction()).matches(node.fetchSemanticsNode())) node.performScrollTo()
        node.performClick()
        rule.waitForIdle()
    }

    // Types as a user would, then leaves the field so the screen settles
    private fun type(tag: String, text: String) {
        val node = tag(tag)
        node.performTextReplacement(text)
        // The view comes from the node's own root, so a field inside a dialog clears focus in the
        // dialog's window and not in the activity's.
        val view = (node.fetchSemanticsNode().root as ViewRootForTest).view
        rule.runOnUiThread { view.clearFocus() }
        rule.waitForIdle()
    }

    /**
     * Row comes first, then column. For example, cell(2, 4) gives "crossword_cell_2_4".
     */
    private fun cell(row: Int, col: Int) = "crossword_cell_${row}_$col"

    /**
     * Without substring, a text value must equal the argument exactly, so "Level 1" does not match
     * "Level 10".
     */
    private fun levelTitle(text: String) = tag("level_title_text").assertTextContains(text)

    private fun idle(seconds: Long) {
        // Moves the paused main looper's clock forward and runs every task that falls due. For
        // example, idle(2) from the start turns the timer to "00:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        rule.waitForIdle()
    }

    private fun lastSharedText(): String {
        // nextStartedActivity takes the oldest recorded start, so each share must be read once and
        // in order. The app must wrap an ACTION_SEND text/plain intent in a chooser.
        val chooser = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /** Level 1: 4 + 6 = 10, 5 + 3 = 8, down 4 + 5 = 9 and 6 + 3 = 9. */
    private fun solveLevel1() {
        // a cell then a number
        click(cell(0, 2)); click("tray_number_6")
        // a number alone goes into the first empty blank (r2c0)
        click("tray_number_5")
        // After 6 at r0c2 and 5 at r2c0, r2c4 is the last blank, and 8 completes the level.
        click(cell(2, 4)); click("tray_number_8")
    }

    @Test
    fun startShowsLevelOneForAliInGerman() {
        // This only holds for the defaults: the German title, Ali active, level 1, and 0 of a 300
        // daily goal.
        tag("app_title").assertTextContains(Localization.getAppTitle(AppLanguage.DE))
        tag("player_bar").assertTextContains("Ali", substring = true)
        levelTitle("Level 1")
        tag("daily_goal_banner").assertTextContains("0/300", substring = true)
        // Every column of the board has the same width at 320dp
        assertEquals(tag(cell(0, 0)).fetchSemanticsNode().size.width, tag(cell(0, 4)).fetchSemanticsNode().size.width)
    }

    @Test
    fun solvingLevelOneShowsCompletionSavesAndGoesOn() {
        solveLevel1()
        tag("level_completed_dialog").assertExists()
        tag("earned_star_3").assertExists()
        tag("completed_score_text").assertTextContains("Punkte: ", substring = true)
        val prefs = context.getSharedPreferences("math_puzzle_prefs", Context.MODE_PRIVATE)
        // The next level is stored as 2 while the completion dialog is still open, so progress is
        // saved on completion, not on "next".
        assertEquals(2, prefs.getInt("last_active_level", 0))
        // Stars are matched as an exact fragment of the players JSON, so any change in key order
        // or spacing fails this check.
        assertTrue(prefs.getString("players_json", "")!!.contains("\"levelStars\":{\"1\":3}"))

        // The dialog's share hands the localized score text to the share sheet
        click("share_result_button")
        assertTrue(lastSharedText().startsWith("Ich spiele"))

        // The timer stopped with the last blank
        idle(3)
        // No looper time passed before solving, so the timer still reads 00:00 after three more
        // seconds.
        rule.onNodeWithText("00:00").assertExists()

        click("next_level_button")
        tag("level_completed_dialog").assertDoesNotExist()
        levelTitle("Level 2")
    }

    /**
     * Runs on a 360x760dp screen instead of the default configuration.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    fun boardToolsUndoClearShuffleResetHintsAndTimer() {
        idle(2)
        rule.onNodeWithText("00:02").assertExists()

        click(cell(0, 2)); click("tray_number_2")
        // A second number placed in the same cell replaces the 2 with a 6. Undo then restores the
        // 2, so it reverts one placement rather than emptying the cell.
        click(cell(0, 2)); click("tray_number_6")
        click("undo_button")
        tag(cell(0, 2)).assertTextEquals("2")

        click(cell(0, 2)); click("clear_cell_button")
        // With no arguments, this asserts that the cell shows no text at all.
        tag(cell(0, 2)).assertTextEquals()

        // One shuffle may keep the order by chance, so a few taps are allowed
        fun trayOrder() = rule.onAllNodes(tagStartsWith("tray_number_")).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.TestTag] }
        val before = trayOrder()
        // any stops at the first changed order. The test fails only if all six shuffles keep the
        // tray order.
        assertTrue((1..6).any { idle(1); click("shuffle_tray_button"); trayOrder() != before })

        // With r0c2 cleared, it is the first empty blank ahead of r2c0, so a number tapped alone
        // goes there.
        click("tray_number_5")
        tag(cell(0, 2)).assertTextEquals("5")
        click("reset_button")
        tag(cell(0, 2)).assertTextEquals()
        // Reset restarts the clock: after two more seconds it reads 00:02 again, not a larger
        // value.
        idle(2)
        rule.onNodeWithText("00:02").assertExists()

        // Three hints fill the three blanks of level 1. The timer then stays at 00:02 after three
        // more seconds, because it stopped at completion.
        repeat(3) { click("hint_button") }
        tag("level_completed_dialog").assertExists()
        idle(3)
        rule.onNodeWithText("00:02").assertExists()
    }

    @Test
    fun levelDialogPicksUnlockedLevelsHomeAndBackReturn() {
        click("open_levels_menu_button")
        tag("level_select_dialog").assertIsDisplayed()
        // Level 3 is locked until level 2 is completed
        tag("level_item_3").performClick()
        rule.waitForIdle()
        tag("level_select_dialog").assertExists()
        // The range tabs switch the grid between 1-25 and 26-50.
        rule.onNodeWithText("26-50").performClick()
        tag("level_item_26").assertExists()
        rule.onNodeWithText("1-25").performClick()
        tag("level_item_2").performClick()
        rule.waitForIdle()
        tag("level_select_dialog").assertDoesNotExist()
        levelTitle("Level 2")

        click("back_to_home_button")
        levelTitle("Level 1")

        // Back closes an open dialog, then past level 1 goes home
        click("open_levels_menu_button")
        // With a dialog open, Back only closes it and the level stays the same.
        Espresso.pressBack()
        rule.waitForIdle()
        tag("level_select_dialog").assertDoesNotExist()
        click("open_levels_menu_button")
        tag("level_item_2").performClick()
        rule.waitForIdle()
        // With no dialog open, Back from level 2 lands on level 1 instead of leaving the activity.
        Espresso.pressBack()
        rule.waitForIdle()
        levelTitle("Level 1")
    }

    @Test
    fun playersAddRefusesEmptyNameSelectsRenamesDeletes() {
        click("player_bar")
        click(rule.onNodeWithText("Neuen Spieler hinzufügen"))
        // The save button stays disabled until a name is typed.
        rule.onNodeWithText("Speichern & Starten").assertIsNotEnabled()
        type("new_player_name_input", "Zoe")
        click(rule.onNodeWithText("Speichern & Starten"))
        rule.waitForIdle()
        tag("player_bar").assertTextContains("Zoe", substring = true)

        click("player_bar")
        // Three cards: the two default players plus Zoe.
        assertEquals(3, rule.onAllNodes(tagStartsWith("player_card_")).fetchSemanticsNodes().size)
        tag("player_card_p_2").performClick()
        rule.waitForIdle()
        tag("player_bar").assertTextContains("Ayşe", substring = true)

        click("player_bar")
        // Every card carries the same edit, save and delete descriptions, so matchers are scoped
        // to one card by its ancestor tag.
        val inAyse = hasAnyAncestor(hasTestTag("player_card_p_2"))
        rule.onNode(hasContentDescription("Namen bearbeiten") and inAyse).performClick()
        rule.onNode(hasSetTextAction() and inAyse).performTextReplacement("Aya")
        rule.onNode(hasContentDescription("Speichern") and inAyse).performClick()
        // Deletes p_1 while p_2 is active, leaving two cards.
        rule.onNode(hasContentDescription("Löschen") and hasAnyAncestor(hasTestTag("player_card_p_1"))).performClick()
        rule.waitForIdle()
        tag("player_card_p_1").assertDoesNotExist()
        assertEquals(2, rule.onAllNodes(tagStartsWith("player_card_")).fetchSemanticsNodes().size)
        rule.onNodeWithText("Schließen").performClick()
        rule.waitForIdle()
        tag("player_bar").assertTextContains("Aya", substring = true)
    }

    @Test
    fun settingsSwitchDarkModeLanguageAndSound() {
        click("dark_mode_button")
        // After dark mode is turned on, the button is described by its target, the day mode.
        rule.onNode(hasContentDescription("Tagmodus")).assertExists()
        click("sound_button")
        rule.onNode(hasContentDescription("Ton an")).assertExists()
        click("language_button")
        // The menu item lives in a popup, so it is clicked directly without scrolling.
        rule.onNodeWithTag("language_option_EN").performClick()
        rule.waitForIdle()
        tag("app_title").assertTextContains(Localization.getAppTitle(AppLanguage.EN))
        rule.onNodeWithText("Tap an empty box and choose a number").assertExists()
        val prefs = context.getSharedPreferences("math_puzzle_prefs", Context.MODE_PRIVATE)
        // All three settings are persisted under these keys as soon as they change.
        assertEquals("EN", prefs.getString("language_code", ""))
        assertTrue(prefs.getBoolean("is_dark_mode", false))
        assertFalse(prefs.getBoolean("is_sound_enabled", true))
    }

    @Test
    fun headerShareHandsLocalizedTextToShareSheet() {
        click("language_button")
        rule.onNodeWithTag("language_option_TR").performClick()
        click("share_button")
        // The header's share text follows the chosen language and includes the current level and
        // score.
        assertTrue(lastSharedText().contains("Seviye 1'de 0 puan"))
    }

    @Test
    fun howToPlayOpensAndCloses() {
        click("how_to_play_button")
        tag("how_to_play_dialog").assertIsDisplayed()
        rule.onNodeWithText("Kinder (6 - 12 Jahre)").assertExists()
        rule.onNodeWithText("Schließen").performClick()
        rule.waitForIdle()
        tag("how_to_play_dialog").assertDoesNotExist()
    }

    @Test
    fun goalBannerOpensLeaderboardRankedByScore() {
        solveLevel1()
        click("next_level_button")
        click("daily_goal_banner")
        tag("competition_dialog").assertIsDisplayed()
        // After Ali solves level 1, Ali ranks first, marked as the active player with "(Du)", and
        // Ayşe ranks second.
        rule.onNode(hasText("Ali (Du)") and hasAnyAncestor(hasTestTag("leaderboard_row_1"))).assertExists()
        rule.onNode(hasText("Ayşe") and hasAnyAncestor(hasTestTag("leaderboard_row_2"))).assertExists()
    }

    @Test
    fun onlineRaceCreateJoinInviteRaceAndPlayAgain() {
        click("online_race_banner")
        tag("online_race_dialog").assertIsDisplayed()
        click("player_count_6")
        click("create_room_button")
        // Choosing 6 players and creating a room shows six race player rows.
        assertEquals(6, rule.onAllNodes(tagStartsWith("race_player_")).fetchSemanticsNodes().size)

        // Join stays disabled while the room code is empty.
        tag("join_room_button").assertIsNotEnabled()
        type("room_code_input", "math42")
        click("join_room_button")
        // A code typed in lower case is shown in upper case.
        tag("room_code_text").assertTextContains("MATH42", substring = true)

        click("invite_friends_button")
        assertTrue(lastSharedText().contains("MATH42"))

        click("start_race_button")
        idle(2)
        tag("race_elapsed_text").assertExists()
        // A winner and a "#1" rank appear within 42 seconds of looper time after the start.
        idle(40)
        tag("winner_text").assertExists()
        rule.onNodeWithText("#1").assertExists()
        click("play_again_button")
        // Play again returns to the state before the start, with the start button shown again.
        tag("start_race_button").assertExists()
    }

    @Test
    fun mascotCheersChangeOnTap() {
        // The cheer names the active player. Each tap switches it to another message.
        tag("kids_mascot_banner").assertTextContains("Super Leistung Ali", substring = true)
        click("kids_mascot_banner")
        tag("kids_mascot_banner").assertTextContains("Schlaue Rechnung", substring = true)
    }

    @Test
    fun placingNumberPlaysToneAndVibratesSoundOffOnlyVibrates() {
        val vibrator = shadowOf(context.getSystemService(Vibrator::class.java))
        click(cell(0, 2)); click("tray_number_6")
        assertTrue(ShadowToneGenerator.getPlayedTones().isNotEmpty())
        // A non-null pattern shows that a placement triggered a patterned vibration.
        assertNotNull(vibrator.pattern)

        click("sound_button")
        val tones = ShadowToneGenerator.getPlayedTones().size
        // Recording the tone count and resetting the vibrator first means the next checks see only
        // the second placement. The tone count stays the same while the vibration still happens.
        ShadowVibrator.reset()
        click(cell(2, 0)); click("tray_number_5")
        assertEquals(tones, ShadowToneGenerator.getPlayedTones().size)
        assertNotNull(vibrator.pattern)
    }

    private fun tagStartsWith(prefix: String) = SemanticsMatcher("tag starts with $prefix") {
        // Nodes without a test tag give null, which never equals true, so they never match.
        it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true
    }
}
