/*
 * Wraps content in a Material 3 theme whose light or dark scheme takes its accent roles from a hex
 * string chosen at runtime. The string is parsed once per value, and the parsed color replaces
 * primary, primaryContainer and secondary in the base scheme. The same color is also published
 * through a composition local for code that reads it directly.
 */
package com.example.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/**
 * Base dark scheme; MathPuzzleTheme always overwrites its primary, primaryContainer and secondary,
 * so only the remaining roles here take effect there.
 */
private val DarkColorScheme = darkColorScheme(
    primary = EmeraldPrimary,
    onPrimary = Color.Black,
    primaryContainer = ForestGreen,
    onPrimaryContainer = Color.White,
    secondary = SageGreen,
    onSecondary = Color.Black,
    background = DarkCanvasBg,
    onBackground = DarkTextPrimary,
    surface = DarkSurfaceBg,
    onSurface = DarkTextPrimary,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkTextSecondary,
    error = ErrorRed,
    outline = DarkBorder
)

private val LightColorScheme = lightColorScheme(
    primary = EmeraldPrimaryDark,
    onPrimary = Color.White,
    primaryContainer = MintSuccessBg,
    onPrimaryContainer = MintSuccessText,
    secondary = ForestGreen,
    onSecondary = Color.White,
    background = LightCanvasBg,
    onBackground = LightTextPrimary,
    surface = LightSurfaceBg,
    onSurface = LightTextPrimary,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightTextSecondary,
    error = ErrorRed,
    outline = LightBorder
)

// Composition local providing the current dynamic primary color
val LocalAppPrimaryColor = compositionLocalOf { EmeraldPrimary }

@Composable
fun MathPuzzleTheme(
    isDarkMode: Boolean = isSystemInDarkTheme(),
    themeColorHex: String = "#10B981",
    content: @Composable () -> Unit
) {
    // Keyed on the hex string, so parsing reruns only when the string changes; an unparsable
    // string falls back to EmeraldPrimary.
    val dynamicPrimary = remember(themeColorHex) {
        parseHexColor(themeColorHex, EmeraldPrimary)
    }

    val colorScheme = if (isDarkMode) {
        // Dark mode tints the container at 30% alpha, against 15% in light mode.
        DarkColorScheme.copy(
            primary = dynamicPrimary,
            primaryContainer = dynamicPrimary.copy(alpha = 0.3f),
            secondary = dynamicPrimary
        )
    } else {
        LightColorScheme.copy(
            primary = dynamicPrimary,
            primaryContainer = dynamicPrimary.copy(alpha = 0.15f),
            secondary = dynamicPrimary
        )
    }

    // Provides the parsed color, so readers of LocalAppPrimaryColor see the same value as
    // MaterialTheme's primary; without this provider they get the EmeraldPrimary default.
    CompositionLocalProvider(LocalAppPrimaryColor provides dynamicPrimary) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}
