/*
 * Uses Robolectric with native graphics on a fixed 411x891dp xxhdpi screen. After the game
 * scaffold is displayed and Compose is idle, it draws the activity's decor view into a bitmap in
 * software, then writes that bitmap as a lossless PNG.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as its users do (MainActivity) and saves its screen to
 * target/screenshots/game_screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchScreenshotTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun startsAndSavesScreenshot() {
        rule.onNodeWithTag("game_screen_scaffold").assertIsDisplayed()
        rule.waitForIdle()
        // Compose's captureToImage waits for a real frame; draw the decor view instead
        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's laid-out pixel size, so layout must be finished first.
        // That is why the earlier idle wait is there.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        val out = File("target/screenshots/game_screen.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Passing proves only that a file of more than 1000 bytes was written. No pixels are
        // compared.
        assertTrue(out.length() > 1000)
    }
}
