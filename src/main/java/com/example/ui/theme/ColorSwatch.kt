package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// A preset theme color swatch
data class ColorSwatch(
    val hex: String,
    val name: String,
    val color: Color
)
