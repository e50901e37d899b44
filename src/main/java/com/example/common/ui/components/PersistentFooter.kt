/*
 * Draws a full-width footer with two centered, single-line texts, both looked up by key through
 * Localization for the given language. The only inputs are the language and the dark-mode flag,
 * which picks the colors, so the footer keeps no state of its own.
 */
package com.example.common.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.common.i18n.Localization
import com.example.common.model.AppLanguage

@Composable
fun PersistentFooter(
    language: AppLanguage,
    isDarkMode: Boolean,
    modifier: Modifier = Modifier
) {
    // The background and main text color switch with isDarkMode, but subTextColor is the same in
    // both themes.
    val bgColor = if (isDarkMode) Color(0xFF0B1410) else Color(0xFFF1F5F2)
    val textColor = if (isDarkMode) Color(0xFFCBD5E1) else Color(0xFF334155)
    val subTextColor = Color(0xFF64748B)

    // The caller's modifier is applied first, so fillMaxWidth and the test tag "persistent_footer"
    // are added after any sizing or padding the caller sets.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("persistent_footer"),
        color = bgColor,
        tonalElevation = 2.dp
    ) {
        // navigationBarsPadding lifts the content above the system navigation bar while the
        // Surface color still fills behind it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With maxLines = 1, a long translation cannot make the footer taller.
            Text(
                text = Localization.string("copyright_footer", language),
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall.copy(
                    color = textColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.3.sp
                )
            )
            // The second line uses a smaller 10 sp size.
            Text(
                text = Localization.string("footer_platform_info", language),
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall.copy(
                    color = subTextColor,
                    fontSize = 10.sp
                )
            )
        }
    }
}
