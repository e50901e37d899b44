package com.example.common.bridge

import com.example.common.model.HapticType
import com.example.common.model.SoundType

/**
 * What GameViewModel needs from the platform: key-value storage, the share sheet, sounds and
 * haptics.
 */
interface PlatformBridge {
    fun loadBoolean(key: String, default: Boolean): Boolean
    fun loadString(key: String, default: String): String
    fun loadInt(key: String, default: Int): Int
    fun saveBoolean(key: String, value: Boolean)
    fun saveString(key: String, value: String)
    fun saveInt(key: String, value: Int)
    fun shareText(title: String, text: String)
    fun playSound(type: SoundType)
    fun triggerHaptic(type: HapticType)
}
