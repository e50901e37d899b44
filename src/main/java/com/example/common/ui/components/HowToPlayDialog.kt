/*
 * Shows the game's help as a Material 3 alert dialog whose texts all come from Localization for
 * the given language. The body is a scrolling column: the rules text, an age heading, one card per
 * age group, and a small platform line. A single Close button and any outside dismissal both call
 * onDismiss. Colors come from two hard-coded palettes chosen by isDarkMode, and the composable
 * keeps no state of its own beyond the scroll position.
 */
package com.example.common.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.common.i18n.Localization
import com.example.common.model.AppLanguage
import com.example.ui.theme.EmeraldPrimary

/**
 * The rules, then who the game is for (kids, teens, adults) and the platform tag.
 */
@Composable
fun HowToPlayDialog(
    currentLanguage: AppLanguage,
    isDarkMode: Boolean,
    onDismiss: () -> Unit
) {
    // Each palette has three colors: main text, secondary text, and the background of the age
    // cards. The dialog container color is chosen separately at the end.
    val textColor = if (isDarkMode) Color(0xFFF1F5F9) else Color(0xFF0F172A)
    val subTextColor = if (isDarkMode) Color(0xFF94A3B8) else Color(0xFF64748B)
    val sectionBg = if (isDarkMode) Color(0xFF22362C) else Color(0xFFF1F5F9)

    // onDismissRequest and the confirm button share onDismiss, so back, an outside tap and Close
    // all end the same way. Whether the dialog is shown at all is decided by the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("how_to_play_dialog"),
        title = {
            Text(
                text = Localization.string("how_to_play", currentLanguage),
                color = textColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 440.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // Long rule text scrolls within the 440 dp height cap of the column instead of
                // growing the dialog.
                Text(text = Localization.string("how_to_play_desc", currentLanguage), color = textColor, fontSize = 14.sp)
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = Localization.string("target_age_title", currentLanguage),
                    color = EmeraldPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
                // One card per age group, title over text
                listOf("kids", "teens", "adults").forEach { group ->
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = sectionBg
                    ) {
                        Column(modifier = Modifier.padding(10.dp)) {
                            // Keys are built from the group name. For example, kids gives
                            // target_age_kids_title and target_age_kids_desc, so any group added
                            // to the list needs both keys in Localization.
                            Text(
                                text = Localization.string("target_age_${group}_title", currentLanguage),
                                color = textColor,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = Localization.string("target_age_${group}_desc", currentLanguage),
                                color = subTextColor,
                                fontSize = 12.sp
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // Drawn last, below the age cards, in the secondary color at the smallest size
                // used here.
                Text(text = Localization.string("cross_platform_tag", currentLanguage), color = subTextColor, fontSize = 11.sp)
            }
        },
        confirmButton = {
            Button(
                onClick = onDismiss,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = EmeraldPrimary)
            ) {
                // Close only calls onDismiss and changes no state here.
                Text(text = Localization.string("close", currentLanguage), fontWeight = FontWeight.Bold)
            }
        },
        shape = RoundedCornerShape(24.dp),
        containerColor = if (isDarkMode) Color(0xFF16231D) else Color.White
    )
}
