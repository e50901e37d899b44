/*
 * Renders a modal dialog for managing player profiles: choosing the active player, renaming or
 * deleting a profile, and adding a new one with a name and an emoji avatar. The dialog never
 * changes the profile list itself. Every action goes to a caller-supplied callback, so the caller
 * must pass in updated `players` and `activePlayer` for the change to show on the next
 * recomposition. Local remembered state only tracks the open forms: whether the add form is shown,
 * the text being typed, the chosen avatar, and which single profile, if any, is being renamed.
 * Colors are picked once per composition from `isDarkMode`, and all visible text comes from
 * `Localization.string` keyed by `language`.
 */
package com.example.common.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.common.i18n.Localization
import com.example.common.model.AppLanguage
import com.example.common.model.PlayerProfile
import com.example.ui.theme.AmberAccent
import com.example.ui.theme.EmeraldPrimary
import com.example.ui.theme.EmeraldPrimaryDark

/**
 * Fixed avatar choices offered in the add form. The first entry is the default selection, and the
 * chosen string is passed unchanged to `onAddPlayer` as the avatar.
 */
private val AVATAR_OPTIONS = listOf("👦", "👧", "🦁", "🐱", "🦊", "🐼", "🚀", "👑")

/**
 * `FlowRow` in the avatar picker needs the experimental layout opt-in. `onUpdatePlayerName`
 * defaults to a no-op, so a caller that omits it still gets a working rename editor whose save
 * only closes the editor.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PlayerProfilesDialog(
    players: List<PlayerProfile>,
    activePlayer: PlayerProfile,
    language: AppLanguage,
    isDarkMode: Boolean,
    onSelectPlayer: (PlayerProfile) -> Unit,
    onAddPlayer: (String, String) -> Unit,
    onDeletePlayer: (String) -> Unit,
    onUpdatePlayerName: (String, String) -> Unit = { _, _ -> },
    onDismiss: () -> Unit,
) {
    // These values are remembered for as long as the dialog stays in composition, so typed text
    // survives recompositions caused by new `players` lists. They reset only when the dialog
    // leaves the composition.
    var newPlayerName by remember { mutableStateOf("") }
    var selectedAvatar by remember { mutableStateOf(AVATAR_OPTIONS.first()) }
    var isAddingMode by remember { mutableStateOf(false) }
    // Holds the id of the one profile currently shown with the rename field, or null when none is.
    // A single id means opening the editor on another card closes the one already open.
    var editingPlayerId by remember { mutableStateOf<String?>(null) }
    var editingPlayerName by remember { mutableStateOf("") }

    // Dark and light palettes are chosen here once, and the same values are reused for borders,
    // badges and text throughout the dialog.
    val primaryColor = if (isDarkMode) EmeraldPrimaryDark else EmeraldPrimary
    val dialogBg = if (isDarkMode) Color(0xFF16231D) else Color.White
    val cardBg = if (isDarkMode) Color(0xFF22362C) else Color(0xFFF8FAFC)
    val textColor = if (isDarkMode) Color(0xFFF1F5F9) else Color(0xFF0F172A)
    val subtitleColor = if (isDarkMode) Color(0xFF94A3B8) else Color(0xFF64748B)

    // Closing by tapping outside, by the title close icon, or by the confirm button all call the
    // same `onDismiss`. Any unsaved add or rename input is dropped when the caller removes the
    // dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("player_profiles_dialog"),
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Surface(modifier = Modifier.size(40.dp), shape = CircleShape, color = primaryColor.copy(alpha = 0.15f)) {
                        Box(contentAlignment = Alignment.Center) {
                            Icon(Icons.Default.Person, contentDescription = null, modifier = Modifier.size(24.dp), tint = primaryColor)
                        }
                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    Text(
                        text = Localization.string("players_title", language),
                        color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold
                    )
                }
                // The close icon sits at the far end of the title row because the outer row uses
                // `SpaceBetween`, with the person icon and title grouped together on the left.
                IconButton(onClick = onDismiss, modifier = Modifier.size(36.dp)) {
                    Icon(Icons.Default.Close, contentDescription = Localization.string("close", language), tint = subtitleColor)
                }
            }
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth().heightIn(max = 440.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // One card per profile, in list order. The list lives inside a column capped at
                // 440dp with vertical scrolling, so a long list scrolls inside the dialog instead
                // of growing it.
                players.forEach { profile ->
                    val isActive = profile.id == activePlayer.id
                    // Clicking anywhere on the card selects the profile, the same as the Select
                    // button. The active card gets a thicker border in the primary color, 2dp
                    // instead of 1dp. The test tag includes the profile id so each card can be
                    // found by id.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .clickable { onSelectPlayer(profile) }
                            .testTag("player_card_${profile.id}"),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = cardBg),
                        border = BorderStroke(if (isActive) 2.dp else 1.dp, if (isActive) primaryColor else if (isDarkMode) Color(0xFF334155) else Color(0xFFE2E8F0))
                    ) {
                        // The outer row splits the card into a left group with the avatar, name
                        // and stats and a right group with the select indicator and the delete
                        // button, pushed apart by `SpaceBetween`.
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                                Surface(
                                    modifier = Modifier.size(44.dp),
                                    shape = CircleShape,
                                    color = if (isActive) primaryColor.copy(alpha = 0.2f) else if (isDarkMode) Color(0xFF2A3E34) else Color(0xFFEEF2F6)
                                ) {
                                    Box(contentAlignment = Alignment.Center) {
                                        // The avatar is shown as text, so it is whatever string
                                        // the profile stores, typically one of the emoji options.
                                        Text(text = profile.avatar, fontSize = 24.sp)
                                    }
                                }
                                Spacer(modifier = Modifier.width(12.dp))
                                // With a weight of 1 and `fill = false`, this column can shrink to
                                // leave room for the right-hand buttons but does not stretch to
                                // fill spare width.
                                Column(modifier = Modifier.weight(1f, false)) {
                                    // This card shows the inline rename editor only when its id
                                    // matches `editingPlayerId`. Every other card keeps showing
                                    // the name label.
                                    if (editingPlayerId == profile.id) {
                                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                            // The field edits `editingPlayerName`, which was
                                            // seeded from the profile's current name when the edit
                                            // icon was tapped. It is not written back until the
                                            // check button is pressed.
                                            OutlinedTextField(
                                                value = editingPlayerName,
                                                onValueChange = { editingPlayerName = it },
                                                modifier = Modifier.width(130.dp).height(48.dp),
                                                placeholder = { Text(text = Localization.string("enter_your_name", language), fontSize = 12.sp) },
                                                singleLine = true,
                                                shape = RoundedCornerShape(8.dp)
                                            )
                                            // Save passes the profile id and the trimmed text to
                                            // the caller, then clears `editingPlayerId` so the
                                            // card goes back to label mode. For example, typing "
                                            // Mia " sends "Mia".
                                            IconButton(onClick = {
                                                onUpdatePlayerName(profile.id, editingPlayerName.trim())
                                                editingPlayerId = null
                                            }, modifier = Modifier.size(32.dp)) {
                                                Icon(Icons.Default.Check, contentDescription = Localization.string("save", language), modifier = Modifier.size(18.dp), tint = primaryColor)
                                            }
                                            // Cancel only clears `editingPlayerId`.
                                            // `editingPlayerName` keeps its text, but it is
                                            // overwritten the next time any edit icon is tapped.
                                            IconButton(onClick = { editingPlayerId = null }, modifier = Modifier.size(32.dp)) {
                                                Icon(Icons.Default.Close, contentDescription = null, modifier = Modifier.size(16.dp), tint = subtitleColor)
                                            }
                                        }
                                    } else {
                                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                                            // A blank or whitespace-only name falls back to the
                                            // localized "enter your name" prompt, drawn in the
                                            // subtitle color so it reads as a placeholder rather
                                            // than a real name.
                                            Text(
                                                text = profile.name.takeIf { it.isNotBlank() } ?: Localization.string("enter_your_name", language),
                                                color = if (profile.name.isNotBlank()) textColor else subtitleColor,
                                                fontSize = 16.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                            // Entering edit mode sets both the target id and the
                                            // starting text in the same click, so the field opens
                                            // already holding this profile's current name.
                                            IconButton(onClick = {
                                                editingPlayerId = profile.id
                                                editingPlayerName = profile.name
                                            }, modifier = Modifier.size(28.dp)) {
                                                Icon(Icons.Default.Edit, contentDescription = Localization.string("edit_player_name", language), modifier = Modifier.size(15.dp), tint = primaryColor)
                                            }
                                            // The "current player" badge appears only on the card
                                            // whose id equals `activePlayer.id`.
                                            if (isActive) {
                                                Surface(
                                                    modifier = Modifier.padding(horizontal = 2.dp),
                                                    shape = RoundedCornerShape(8.dp),
                                                    color = primaryColor
                                                ) {
                                                    Text(
                                                        text = Localization.string("current_player", language),
                                                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                                        color = Color.White,
                                                        fontSize = 10.sp,
                                                        fontWeight = FontWeight.Bold
                                                    )
                                                }
                                            }
                                        }
                                    }
                                    Spacer(modifier = Modifier.height(2.dp))
                                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                                        Icon(Icons.Default.EmojiEvents, contentDescription = null, modifier = Modifier.size(14.dp), tint = AmberAccent)
                                        Spacer(modifier = Modifier.width(4.dp))
                                        // The localized `player_record` text is used as a format
                                        // pattern and filled with `highestLevelReached`. It must
                                        // therefore hold a placeholder that fits that value's
                                        // type, or `String.format` throws at render time.
                                        Text(
                                            text = String.format(Localization.string("player_record", language), profile.highestLevelReached),
                                            color = AmberAccent,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                        Spacer(modifier = Modifier.width(8.dp))
                                        Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(14.dp), tint = AmberAccent)
                                        Spacer(modifier = Modifier.width(2.dp))
                                        // Total stars is the sum of all values in `levelStars`.
                                        // For example, a map of level 1 → 3 and level 2 → 2 shows
                                        // 5, and an empty map shows 0.
                                        Text(text = "${profile.levelStars.values.sum()}", color = subtitleColor, fontSize = 12.sp)
                                    }
                                }
                            }
                            // Right-hand controls for each card, placed after the name column so
                            // the `SpaceBetween` row pushes them to the card's far edge.
                            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                                // Inactive profiles get a Select button, while the active one
                                // shows a plain check icon instead, so the active player cannot be
                                // re-selected from this button.
                                if (!isActive) {
                                    Button(
                                        onClick = { onSelectPlayer(profile) },
                                        modifier = Modifier.height(34.dp),
                                        shape = RoundedCornerShape(10.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = primaryColor)
                                    ) {
                                        Text(text = Localization.string("select_player", language), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                    }
                                } else {
                                    Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(24.dp), tint = primaryColor)
                                }
                                // Delete is offered on every card, the active one included. Only
                                // the id is passed, and whether removal is allowed or confirmed is
                                // left to the caller.
                                IconButton(onClick = {
                                    onDeletePlayer(profile.id)
                                }, modifier = Modifier.size(32.dp)) {
                                    Icon(Icons.Default.Delete, contentDescription = Localization.string("delete_player", language), modifier = Modifier.size(18.dp), tint = if (isDarkMode) Color(0xFFF87171) else Color(0xFFEF4444))
                                }
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Adding is offered only while there are fewer than 10 profiles. With 9 the add
                // controls appear, while with 10 or more only the max-players notice is shown.
                if (players.size < 10) {
                    // The collapsed state is a single outlined Add Player button. Tapping it flips
                    // `isAddingMode` so the inline form below replaces it.
                    if (!isAddingMode) {
                        OutlinedButton(
                            onClick = { isAddingMode = true },
                            modifier = Modifier.fillMaxWidth().height(44.dp),
                            shape = RoundedCornerShape(12.dp),
                            border = BorderStroke(1.dp, primaryColor)
                        ) {
                            Icon(Icons.Default.Add, contentDescription = null, tint = primaryColor)
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(text = Localization.string("add_player", language), color = primaryColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    } else {
                        // The inline add form holds a name field, an avatar picker, and Close and
                        // Add buttons. It stays open until one of those two buttons resets
                        // `isAddingMode`.
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = if (isDarkMode) Color(0xFF1E2E26) else Color(0xFFF1F5F9))
                        ) {
                            Column(modifier = Modifier.padding(12.dp)) {
                                Text(text = Localization.string("add_player", language), color = textColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Spacer(modifier = Modifier.height(8.dp))
                                OutlinedTextField(
                                    value = newPlayerName,
                                    onValueChange = { newPlayerName = it },
                                    modifier = Modifier.fillMaxWidth().testTag("new_player_name_input"),
                                    placeholder = { Text(text = Localization.string("enter_player_name", language), fontSize = 13.sp) },
                                    singleLine = true,
                                    shape = RoundedCornerShape(12.dp)
                                )
                                Spacer(modifier = Modifier.height(10.dp))
                                Text(
                                    text = Localization.string("select_avatar", language),
                                    color = subtitleColor,
                                    fontSize = 12.sp
                                )
                                Spacer(modifier = Modifier.height(6.dp))
                                FlowRow(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // Each avatar option is a 38dp circle. The one equal to
                                    // `selectedAvatar` gets a tinted fill and a 2dp primary
                                    // border, while the rest get no visible border, and tapping a
                                    // circle makes it the selection.
                                    AVATAR_OPTIONS.forEach { avatar ->
                                        val isSelected = avatar == selectedAvatar
                                        // `clip` comes before `background` and `clickable`, so
                                        // both the fill and the touch ripple follow the circle
                                        // shape rather than the square bounds.
                                        Box(
                                            modifier = Modifier
                                                .size(38.dp)
                                                .clip(CircleShape)
                                                .background(if (isSelected) primaryColor.copy(alpha = 0.25f) else if (isDarkMode) Color(0xFF2A3E34) else Color(0xFFE2E8F0))
                                                .border(if (isSelected) 2.dp else 0.dp, if (isSelected) primaryColor else Color.Transparent, CircleShape)
                                                .clickable { selectedAvatar = avatar },
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Text(text = avatar, fontSize = 20.sp)
                                        }
                                    }
                                }
                                Spacer(modifier = Modifier.height(12.dp))
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.End,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Closing the form clears the typed name and hides the form
                                    // but keeps `selectedAvatar`, so reopening the form shows the
                                    // last avatar picked.
                                    TextButton(onClick = {
                                        newPlayerName = ""
                                        isAddingMode = false
                                    }) {
                                        Text(Localization.string("close", language), color = subtitleColor)
                                    }
                                    Spacer(modifier = Modifier.width(8.dp))
                                    // The button is enabled only when the name has a non-blank
                                    // character, and the click handler checks the same condition
                                    // again before calling back. On success the name is trimmed,
                                    // the field is cleared and the form collapses, while the
                                    // avatar selection stays as it was.
                                    Button(
                                        onClick = {
                                            if (newPlayerName.isNotBlank()) {
                                                // The caller receives the trimmed name and the
                                                // avatar string. For example, "  Leo  " with the
                                                // lion picked sends ("Leo", "🦁").
                                                onAddPlayer(newPlayerName.trim(), selectedAvatar)
                                                newPlayerName = ""
                                                isAddingMode = false
                                            }
                                        },
                                        enabled = newPlayerName.isNotBlank(),
                                        shape = RoundedCornerShape(10.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = primaryColor)
                                    ) {
                                        Text(text = Localization.string("add_and_play", language), fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Shown instead of any add controls once the list holds 10 or more profiles,
                    // so the form cannot be opened at that size.
                    Text(
                        text = Localization.string("max_players_reached", language),
                        color = subtitleColor,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(vertical = 4.dp)
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onDismiss,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primaryColor)
            ) {
                // The confirm button has no action of its own beyond dismissing. All selections,
                // renames, deletions and additions have already been sent through their callbacks
                // when they happened.
                Text(text = Localization.string("close", language), fontWeight = FontWeight.Bold)
            }
        },
        shape = RoundedCornerShape(24.dp),
        containerColor = dialogBg
    )
}
