/*
 * Draws the app's top bar from plain parameters and reports every tap through callbacks, so the
 * caller owns language, dark mode and sound and must pass the new values back before the labels
 * and icons change. The only state kept here is whether the language menu is open. Colours come
 * from isDarkMode. Every visible or spoken label is looked up through Localization with
 * currentLanguage, so a language change relabels the whole bar on the next recomposition. Test
 * tags on the bar and on each control let UI tests find them.
 */
package com.example.common.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.common.i18n.Localization
import com.example.common.model.AppLanguage
import com.example.ui.theme.AmberAccent
import com.example.ui.theme.EmeraldPrimary

/**
 * App bar: the title, then the language picker, night/day and sound toggles, share and how-to-play.
 */
@Composable
fun PersistentHeader(
    currentLanguage: AppLanguage,
    isDarkMode: Boolean,
    isSoundEnabled: Boolean,
    onToggleDarkMode: () -> Unit,
    onLanguageChange: (AppLanguage) -> Unit,
    onToggleSound: () -> Unit,
    onShare: () -> Unit,
    onHowToPlay: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The picker's open state is local; choosing a language closes it.
    var languageMenuOpen by remember { mutableStateOf(false) }

    // These colours are fixed pairs chosen by the isDarkMode argument, not read from
    // MaterialTheme's colour scheme, so the bar follows that flag whatever theme surrounds it.
    val bgColor = if (isDarkMode) Color(0xFF0B1410) else Color.White
    val textColor = if (isDarkMode) Color(0xFFF1F5F9) else Color(0xFF0F172A)
    val iconColor = if (isDarkMode) Color(0xFF94A3B8) else Color(0xFF475569)

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("persistent_header"),
        color = bgColor,
        shadowElevation = 2.dp
    ) {
        // statusBarsPadding sits inside the Surface, so the background runs under the status bar
        // while the title and buttons stay below it. SpaceBetween pushes the title to the start
        // and the controls to the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title only the width the control group leaves over. A long
            // title is cut to one line with an ellipsis instead of pushing buttons off the screen.
            Text(
                text = Localization.getAppTitle(currentLanguage),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 6.dp)
                    .testTag("app_title"),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium.copy(
                    color = textColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            )

            // This group is not weighted, so it is measured at its natural width before the title
            // takes the rest.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Language picker: the current flag, opening every AppLanguage
                Box {
                    // The Box wraps both the button and the menu so the DropdownMenu is anchored
                    // to this button.
                    TextButton(
                        onClick = { languageMenuOpen = true },
                        modifier = Modifier.testTag("language_button")
                    ) {
                        // Shows the flag and the language code. That code also builds the option
                        // tags, e.g. "language_option_EN", which tests click.
                        Text(text = "${currentLanguage.flagEmoji} ${currentLanguage.code}", color = textColor, fontSize = 13.sp)
                    }
                    // The menu is open only while languageMenuOpen is true. Dismissing it by
                    // tapping outside or pressing Back closes it without calling onLanguageChange.
                    DropdownMenu(
                        expanded = languageMenuOpen,
                        onDismissRequest = { languageMenuOpen = false }
                    ) {
                        // Lists every AppLanguage entry in declaration order, including the
                        // current one. Choosing the current language still calls onLanguageChange.
                        // The menu flag is cleared before the callback runs.
                        AppLanguage.entries.forEach { lang ->
                            DropdownMenuItem(
                                text = { Text(text = "${lang.flagEmoji} ${lang.displayName}") },
                                onClick = {
                                    languageMenuOpen = false
                                    onLanguageChange(lang)
                                },
                                modifier = Modifier.testTag("language_option_${lang.code}")
                            )
                        }
                    }
                }

                // Each toggle is labelled with the mode it switches to
                IconButton(onClick = onToggleDarkMode, modifier = Modifier.size(40.dp).testTag("dark_mode_button")) {
                    // In dark mode the button shows the sun icon and the "day_mode" description,
                    // so the spoken label names the target state. Tests look for the German
                    // "Tagmodus" after turning dark mode on. The amber tint is used only in dark
                    // mode.
                    Icon(
                        imageVector = if (isDarkMode) Icons.Default.LightMode else Icons.Default.DarkMode,
                        contentDescription = Localization.string(if (isDarkMode) "day_mode" else "night_mode", currentLanguage),
                        tint = if (isDarkMode) AmberAccent else iconColor
                    )
                }
                // The icon shows the current sound state, but the description names what a tap
                // does. With sound on, the speaker-on icon is read as "sound_off".
                IconButton(onClick = onToggleSound, modifier = Modifier.size(40.dp).testTag("sound_button")) {
                    Icon(
                        imageVector = if (isSoundEnabled) Icons.AutoMirrored.Filled.VolumeUp else Icons.AutoMirrored.Filled.VolumeOff,
                        contentDescription = Localization.string(if (isSoundEnabled) "sound_off" else "sound_on", currentLanguage),
                        tint = iconColor
                    )
                }
                // Share and how-to-play are plain actions with an emerald tint in both modes. All
                // four icon buttons share the 40dp size.
                IconButton(onClick = onShare, modifier = Modifier.size(40.dp).testTag("share_button")) {
                    Icon(
                        imageVector = Icons.Default.Share,
                        contentDescription = Localization.string("share_app", currentLanguage),
                        tint = EmeraldPrimary
                    )
                }
                IconButton(onClick = onHowToPlay, modifier = Modifier.size(40.dp).testTag("how_to_play_button")) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.HelpOutline,
                        contentDescription = Localization.string("how_to_play", currentLanguage),
                        tint = EmeraldPrimary
                    )
                }
            }
        }
    }
}
