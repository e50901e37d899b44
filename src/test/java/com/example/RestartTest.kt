/*
 * Launches MainActivity twice in a row and checks that the second launch shows the language,
 * theme, sound, active player and per-player level chosen during the first. The empty compose rule
 * attaches to whichever activity ActivityScenario starts. Each launch is closed by use before the
 * next one opens, so the second launch can only show what the first one stored.
 */
package com.example

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.common.i18n.Localization
import com.example.common.model.AppLanguage
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A second start on the same storage brings back what the first one set.
 */
@RunWith(RobolectricTestRunner::class)
class RestartTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun click(tag: String) {
        rule.onNodeWithTag(tag).performClick()
        // Waiting for idle lets the tap's recomposition settle, so the next lookup by tag sees the
        // updated tree.
        rule.waitForIdle()
    }

    @Test
    fun secondStartRestoresSettingsPlayersAndLevel() {
        ActivityScenario.launch(MainActivity::class.java).use {
            click("dark_mode_button")
            click("sound_button")
            click("language_button")
            click("language_option_FR")
            // Ali moves on to level 2, then Ayşe takes over on her level 1
            click("open_levels_menu_button")
            click("level_item_2")
            click("player_bar")
            click("player_card_p_2")
        }
        // A fresh activity can only show what the first launch stored.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithTag("app_title").assertTextContains(Localization.getAppTitle(AppLanguage.FR))
            // The first launch toggled the theme and sound buttons, so their descriptions must now
            // read these French labels.
            rule.onNode(hasContentDescription("Mode Jour")).assertExists()
            rule.onNode(hasContentDescription("Son Activé")).assertExists()
            rule.onNodeWithTag("player_bar").assertTextContains("Ayşe", substring = true)
            rule.onNodeWithTag("level_title_text").assertTextContains("Niveau 1")
            // Switching back to the first player must bring back the level 2 it moved to, so the
            // level is kept for each player.
            click("player_bar")
            click("player_card_p_1")
            rule.onNodeWithTag("level_title_text").assertTextContains("Niveau 2")
        }
    }
}
