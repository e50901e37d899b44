package com.example

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.VibrationEffect
import android.os.Vibrator

import com.example.common.bridge.PlatformBridge
import com.example.common.model.HapticType
import com.example.common.model.SoundType

/**
 * Android side of PlatformBridge. It holds the application context only, so the view model that
 * keeps it never holds an activity.
 */
class AndroidPlatformBridge(private val context: Context) : PlatformBridge {

    private val prefs = context.getSharedPreferences("math_puzzle_prefs", Context.MODE_PRIVATE)
    private val toneGenerator by lazy { ToneGenerator(AudioManager.STREAM_MUSIC, 80) }

    override fun loadBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)
    override fun loadString(key: String, default: String): String = prefs.getString(key, default) ?: default
    override fun loadInt(key: String, default: Int): Int = prefs.getInt(key, default)
    override fun saveBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    override fun saveString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    override fun saveInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    override fun shareText(title: String, text: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // Started from the application context, so the chooser needs a task of its own
        context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun playSound(type: SoundType) {
        val (tone, millis) = TONES[type.ordinal]
        toneGenerator.startTone(tone, millis)
    }

    override fun triggerHaptic(type: HapticType) {
        val vibrator = context.getSystemService(Vibrator::class.java) ?: return
        vibrator.vibrate(VibrationEffect.createWaveform(PATTERNS[type.ordinal], -1))
    }

    companion object {
        // Indexed by SoundType.ordinal: CLICK, PLACE, CORRECT, ERROR, LEVEL_WIN, HINT, VICTORY_APPLAUSE
        private val TONES = listOf(
            ToneGenerator.TONE_PROP_BEEP to 40,
            ToneGenerator.TONE_PROP_ACK to 80,
            ToneGenerator.TONE_PROP_BEEP2 to 150,
            ToneGenerator.TONE_PROP_NACK to 200,
            ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD to 400,
            ToneGenerator.TONE_PROP_PROMPT to 150,
            ToneGenerator.TONE_CDMA_ABBR_ALERT to 600
        )

        // Indexed by HapticType.ordinal: LIGHT, MEDIUM, SUCCESS, ERROR (off/on millisecond pairs)
        private val PATTERNS = listOf(
            longArrayOf(0, 20),
            longArrayOf(0, 45),
            longArrayOf(0, 30, 60, 30),
            longArrayOf(0, 80, 50, 80)
        )
    }
}
