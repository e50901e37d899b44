/*
 * Pairs each language constant with an uppercase code, its own-language name and a flag emoji.
 */
package com.example.common.model

/**
 * Supported UI languages.
 */
enum class AppLanguage(val code: String, val displayName: String, val flagEmoji: String) {
    DE("DE", "Deutsch", "🇩🇪"),
    TR("TR", "Türkçe", "🇹🇷"),
    EN("EN", "English", "🇬🇧"),
    FR("FR", "Français", "🇫🇷")
}
