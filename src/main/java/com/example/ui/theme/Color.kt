/*
 * Holds the app's fixed palette as Compose Color constants for light mode, dark mode and shared
 * accents. It also has a parser that turns a user hex string into a Color, and a list of preset
 * swatches whose hex strings each match their opaque Color value. The parser never throws, because
 * any malformed input yields the caller's default.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Theme Colors (Emerald / Mint / Sage)
val EmeraldPrimary = Color(0xFF10B981)
val EmeraldPrimaryDark = Color(0xFF059669)
val ForestGreen = Color(0xFF1B5E20)
val SageGreen = Color(0xFFA7F3D0)
val MintSuccessBg = Color(0xFFD1FAE5)
val MintSuccessBorder = Color(0xFF34D399)
val MintSuccessText = Color(0xFF065F46)

// Dark Mode Success Colors
val MintSuccessBgDark = Color(0xFF143826)
/**
 * Same value as EmeraldPrimaryDark, so the dark success border and the light-mode primary share
 * one green.
 */
val MintSuccessBorderDark = Color(0xFF059669)
val MintSuccessTextDark = Color(0xFF6EE7B7)

// Light Mode Backgrounds
val LightCanvasBg = Color(0xFFF4F9F5)
val LightSurfaceBg = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFF1F5F9)
val LightBorder = Color(0xFFE2E8F0)
val LightTextPrimary = Color(0xFF0F172A)
val LightTextSecondary = Color(0xFF64748B)

// Dark Mode Backgrounds
val DarkCanvasBg = Color(0xFF0D1612)
val DarkSurfaceBg = Color(0xFF17241E)
val DarkSurfaceVariant = Color(0xFF22352C)
val DarkBorder = Color(0xFF2E463B)
val DarkTextPrimary = Color(0xFFF8FAFC)
val DarkTextSecondary = Color(0xFF94A3B8)

// Shared Accents
val AmberAccent = Color(0xFFF59E0B)
val AmberLightBg = Color(0xFFFEF3C7)
val ErrorRed = Color(0xFFEF4444)
val ErrorLightBg = Color(0xFFFEE2E2)
val ErrorDarkBg = Color(0xFF3B1212)
val BlueAccent = Color(0xFF0284C7)
val PurpleAccent = Color(0xFF8B5CF6)

// Helper to parse hex color safely
fun parseHexColor(hex: String, defaultColor: Color = EmeraldPrimary): Color {
    return try {
        // Whitespace and one leading '#' are dropped, so " #10B981 " and "10B981" parse alike.
        val cleanHex = hex.trim().removePrefix("#")
        // Only RRGGBB or AARRGGBB lengths are accepted; a three-digit "FFF" returns the default
        // without being parsed.
        if (cleanHex.length == 6 || cleanHex.length == 8) {
            // Parsed as a Long because eight digits such as FF10B981 exceed Int's range; a non-hex
            // digit throws and lands in the catch below.
            val colorVal = cleanHex.toLong(16)
            if (cleanHex.length == 6) {
                // Six digits get an opaque alpha byte ORed on top, so "10B981" becomes 0xFF10B981.
                Color(0xFF000000 or colorVal)
            } else {
                // Eight digits keep their own leading alpha byte, so "8010B981" gives a
                // semi-transparent green.
                Color(colorVal)
            }
        } else {
            defaultColor
        }
    } catch (e: Exception) {
        defaultColor
    }
}

// A selection of popular preset colors
val ThemeSwatches = listOf(
    ColorSwatch("#10B981", "Emerald Green", Color(0xFF10B981)),
    ColorSwatch("#16A34A", "Forest Green", Color(0xFF16A34A)),
    ColorSwatch("#0D9488", "Teal", Color(0xFF0D9488)),
    ColorSwatch("#0284C7", "Sky Blue", Color(0xFF0284C7)),
    ColorSwatch("#2563EB", "Royal Blue", Color(0xFF2563EB)),
    ColorSwatch("#4F46E5", "Indigo", Color(0xFF4F46E5)),
    ColorSwatch("#7C3AED", "Purple", Color(0xFF7C3AED)),
    ColorSwatch("#C026D3", "Fuchsia", Color(0xFFC026D3)),
    ColorSwatch("#E91E63", "Vibrant Pink", Color(0xFFE91E63)),
    ColorSwatch("#EF4444", "Coral Red", Color(0xFFEF4444)),
    ColorSwatch("#EA580C", "Energetic Orange", Color(0xFFEA580C)),
    ColorSwatch("#D97706", "Warm Amber", Color(0xFFD97706)),
    ColorSwatch("#CA8A04", "Golden Sun", Color(0xFFCA8A04)),
    ColorSwatch("#65A30D", "Fresh Lime", Color(0xFF65A30D)),
    ColorSwatch("#854D0E", "Warm Bronze", Color(0xFF854D0E)),
    ColorSwatch("#475569", "Slate Gray", Color(0xFF475569))
)
