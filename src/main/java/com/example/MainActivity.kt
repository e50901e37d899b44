/*
 * Runs the game in a single Compose activity. viewModels supplies a GameViewModel built with the
 * Android bridge over the application context. The content collects its uiState only to pick the
 * theme's dark mode, and GameScreen receives the view model itself.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.example.common.ui.screens.GameScreen
import com.example.common.viewmodel.GameViewModel
import com.example.ui.theme.MathPuzzleTheme

class MainActivity : ComponentActivity() {

    // The factory hands the view model the Android bridge; the view model and its timers outlive
    // a rotation.
    private val viewModel: GameViewModel by viewModels {
        viewModelFactory { initializer { GameViewModel(AndroidPlatformBridge(applicationContext)) } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Each new uiState recomposes this block, so toggling dark mode rethemes the whole
            // screen.
            val uiState by viewModel.uiState.collectAsState()
            MathPuzzleTheme(isDarkMode = uiState.isDarkMode) {
                GameScreen(viewModel)
            }
        }
    }
}
