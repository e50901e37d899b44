/*
 * Shows one alert dialog whose title and body both switch on room.status. The lobby shows the room
 * code, ready marks, size chips and create, join, invite and start buttons. The race shows each
 * player's solved count and progress bar, and the result shows the winner and a ranked list. The
 * room comes complete from the caller and is only read. Every action leaves through a callback,
 * and both Close and outside dismissal call onDismiss. Only the chosen player count and the typed
 * code live here, and every player row is drawn by RacePlayerRow with stage-specific trailing
 * content.
 */
package com.example.common.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.common.i18n.Localization
import com.example.common.model.AppLanguage
import com.example.common.model.MultiplayerRoom
import com.example.common.model.RoomPlayer
import com.example.common.model.RoomStatus
import com.example.ui.theme.AmberAccent
import com.example.ui.theme.BlueAccent
import com.example.ui.theme.EmeraldPrimary

/**
 * The online race by room status: the lobby (create, join, invite, start), the running race, and
 * the result.
 */
@Composable
fun OnlineRaceDialog(
    room: MultiplayerRoom,
    currentLanguage: AppLanguage,
    isDarkMode: Boolean,
    onDismiss: () -> Unit,
    onCreateRoom: (Int) -> Unit,
    onJoinRoom: (String) -> Unit,
    onInviteFriends: (String) -> Unit,
    onStartRace: () -> Unit,
    onPlayNext: () -> Unit
) {
    val textColor = if (isDarkMode) Color(0xFFF1F5F9) else Color(0xFF0F172A)
    val subTextColor = if (isDarkMode) Color(0xFF94A3B8) else Color(0xFF64748B)
    val rowBg = if (isDarkMode) Color(0xFF22362C) else Color(0xFFF8FAFC)
    // A local shorthand, so each lookup uses the current language without passing it again.
    fun text(key: String) = Localization.string(key, currentLanguage)

    // Local form state: the chosen room size and the typed code
    var playerCount by remember { mutableIntStateOf(room.maxPlayers) }
    // Both values are remembered without keys, so playerCount takes room.maxPlayers only on first
    // composition. Neither value resets when a different room is passed in later, for example
    // after a room is created or joined.
    var codeInput by remember { mutableStateOf("") }

    // The title and the body each use a when over the same three RoomStatus values, so a new
    // status needs a branch in both.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("online_race_dialog"),
        title = {
            Text(
                text = when (room.status) {
                    RoomStatus.LOBBY -> text("multiplayer_title")
                    RoomStatus.RACING -> text("race_in_progress")
                    RoomStatus.FINISHED -> text("victory_title")
                },
                color = textColor,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 480.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                when (room.status) {
                    RoomStatus.LOBBY -> {
                        Text(
                            text = "${text("room_code")}: ${room.roomCode}",
                            color = EmeraldPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.testTag("room_code_text")
                        )
                        // In the lobby, the trailing slot shows readiness: a check when isReady is
                        // true, an hourglass otherwise.
                        room.players.forEach { player ->
                            RacePlayerRow(player, rowBg, textColor) {
                                Icon(
                                    imageVector = if (player.isReady) Icons.Default.CheckCircle else Icons.Default.HourglassEmpty,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = if (player.isReady) EmeraldPrimary else subTextColor
                                )
                            }
                        }
                        Text(text = text("player_count_label"), color = subTextColor, fontSize = 12.sp)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Only 2, 4 and 6 are offered. If room.maxPlayers is some other value,
                            // no chip shows as selected until one is tapped, yet Create still
                            // sends that seeded value.
                            listOf(2, 4, 6).forEach { count ->
                                FilterChip(
                                    selected = playerCount == count,
                                    onClick = { playerCount = count },
                                    label = { Text(count.toString()) },
                                    modifier = Modifier.testTag("player_count_$count")
                                )
                            }
                        }
                        // Sends the locally chosen size. The room shown here changes only through
                        // what the caller passes back.
                        Button(
                            onClick = { onCreateRoom(playerCount) },
                            modifier = Modifier.fillMaxWidth().testTag("create_room_button"),
                            colors = ButtonDefaults.buttonColors(containerColor = EmeraldPrimary)
                        ) {
                            Text(text("create_room"))
                        }
                        OutlinedTextField(
                            value = codeInput,
                            onValueChange = { codeInput = it },
                            modifier = Modifier.fillMaxWidth().testTag("room_code_input"),
                            placeholder = { Text(text("enter_room_code"), fontSize = 12.sp) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp)
                        )
                        // Disabled while the input is blank. The code is trimmed before sending,
                        // so " 1234 " goes out as "1234".
                        OutlinedButton(
                            onClick = { onJoinRoom(codeInput.trim()) },
                            enabled = codeInput.isNotBlank(),
                            modifier = Modifier.fillMaxWidth().testTag("join_room_button")
                        ) {
                            Text(text("join_room"))
                        }
                        // Invites use room.roomCode, the room currently shown, not the code typed
                        // in the field.
                        OutlinedButton(
                            onClick = { onInviteFriends(room.roomCode) },
                            modifier = Modifier.fillMaxWidth().testTag("invite_friends_button")
                        ) {
                            Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(16.dp), tint = BlueAccent)
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(text("invite_friends"), fontSize = 12.sp)
                        }
                        // Always enabled; this dialog checks neither readiness nor player count
                        // before calling onStartRace.
                        Button(
                            onClick = onStartRace,
                            modifier = Modifier.fillMaxWidth().testTag("start_race_button"),
                            colors = ButtonDefaults.buttonColors(containerColor = AmberAccent)
                        ) {
                            Text(text("start_race"), fontWeight = FontWeight.Bold)
                        }
                        Text(text = text("how_it_works_title"), color = textColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Text(text = text("how_it_works_steps"), color = subTextColor, fontSize = 12.sp)
                    }
                    RoomStatus.RACING -> {
                        // elapsedSeconds is shown as raw seconds, for example 75s, not in the
                        // mm:ss form of the level dialog.
                        Text(
                            text = "${text("time")}: ${room.elapsedSeconds}s",
                            color = subTextColor,
                            fontSize = 13.sp,
                            modifier = Modifier.testTag("race_elapsed_text")
                        )
                        room.players.forEach { player ->
                            Column {
                                RacePlayerRow(player, rowBg, textColor) {
                                    Text(
                                        text = "${player.solvedEquations}/${player.totalEquations}",
                                        color = textColor,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                                // The indicator expects a fraction from 0 to 1, so progressPercent
                                // is read as one. The user's bar is emerald and all others are
                                // blue.
                                LinearProgressIndicator(
                                    progress = { player.progressPercent },
                                    modifier = Modifier.fillMaxWidth().height(6.dp),
                                    color = if (player.isUser) EmeraldPrimary else BlueAccent
                                )
                            }
                        }
                    }
                    RoomStatus.FINISHED -> {
                        // winner_is serves as a format string with the winner's name as its only
                        // argument. A null winnerPlayer supplies an empty argument.
                        Text(
                            text = String.format(text("winner_is"), room.winnerPlayer?.name ?: ""),
                            color = AmberAccent,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.testTag("winner_text")
                        )
                        // Players with a null rank sort as Int.MAX_VALUE and show #-. Ranks 2,
                        // null, 1 therefore list as #1, #2, #-. sortedBy is stable, so unranked
                        // players keep their room order.
                        room.players.sortedBy { it.rank ?: Int.MAX_VALUE }.forEach { player ->
                            RacePlayerRow(player, rowBg, textColor, prefix = "#${player.rank ?: "-"}") {
                                // Finishers show their finish time, such as 42s. Others show their
                                // progress instead, such as 5/8.
                                Text(
                                    text = player.finishTimeSeconds?.let { "${it}s" } ?: "${player.solvedEquations}/${player.totalEquations}",
                                    color = subTextColor,
                                    fontSize = 12.sp
                                )
                            }
                        }
                        // Only this button calls onPlayNext; closing the dialog does not.
                        Button(
                            onClick = onPlayNext,
                            modifier = Modifier.fillMaxWidth().testTag("play_again_button"),
                            colors = ButtonDefaults.buttonColors(containerColor = EmeraldPrimary)
                        ) {
                            Text(text("play_again"), fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.testTag("close_race_button")) {
                Text(text("close"), color = subTextColor)
            }
        },
        shape = RoundedCornerShape(24.dp),
        containerColor = if (isDarkMode) Color(0xFF16231D) else Color.White
    )
}

/**
 * One player: optional prefix (rank), avatar, name, then the trailing content of the current stage.
 */
@Composable
private fun RacePlayerRow(
    player: RoomPlayer,
    rowBg: Color,
    textColor: Color,
    prefix: String? = null,
    trailing: @Composable () -> Unit
) {
    // Test tags use player.id, for example race_player_3, so a row keeps its tag across stages and
    // sort orders.
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("race_player_${player.id}"),
        shape = RoundedCornerShape(10.dp),
        color = rowBg
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Only the result stage passes a prefix, so lobby and race rows start with the avatar.
            if (prefix != null) {
                Text(text = prefix, color = AmberAccent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            // The avatar is a string drawn as 18 sp text, not an image.
            Text(text = player.avatar, fontSize = 18.sp)
            // weight(1f) on the name pushes the trailing content to the row's end. The user's own
            // name is bold.
            Text(
                text = player.name,
                color = textColor,
                fontSize = 13.sp,
                fontWeight = if (player.isUser) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.weight(1f)
            )
            // The caller's slot: the ready icon, the solved count, or the finish time, depending
            // on the stage.
            trailing()
        }
    }
}
