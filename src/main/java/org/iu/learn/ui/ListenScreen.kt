/*
 * Shows one course's audio cycles and controls the player. ListenViewModel exposes two StateFlows:
 * the list of cycles and the player state, which may be null. Both the "now playing" line and the
 * bold row in the list come from matching a cycle's id to the player's mediaId. All the buttons
 * and row taps go straight to view model methods; this screen keeps no state of its own.
 */
package org.iu.learn.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.sydero.R
import org.iu.learn.ui.listen.ListenViewModel
import text.appString

/** The course's audio cycles with the one playing, and the player's controls. */
@Composable
fun ListenScreen(courseCode: String?, cycleId: String?, viewModel: ListenViewModel = hiltViewModel()) {
    // StateFlows already hold a value, so collectAsState needs no initial value here.
    val cycles by viewModel.cycles.collectAsState()
    val player by viewModel.player.collectAsState()
    Column(Modifier.fillMaxSize()) {
        Text(courseCode.orEmpty(), Modifier.padding(16.dp), style = MaterialTheme.typography.h6)
        // The line shows only when a cycle's id matches the player's mediaId, so it is hidden when
        // the player is null or plays something outside this list.
        cycles.firstOrNull { it.cycleId == player?.mediaId }?.let {
            Text(appString(R.string.listen_now_playing, it.title), Modifier.padding(horizontal = 16.dp))
        }
        Row(Modifier.fillMaxWidth().padding(8.dp)) {
            // onSkip takes a direction: -1 for the previous cycle and 1 for the next.
            TextButton(onClick = { viewModel.onSkip(-1) }) { Text(appString(R.string.listen_previous)) }
            // Negating the step seeks back by the same 15 seconds that forward moves ahead.
            TextButton(onClick = { viewModel.onSeekBy(-SEEK_STEP_MS) }) { Text(appString(R.string.listen_rewind)) }
            TextButton(onClick = viewModel::onPlayPause) {
                Text(appString(if (player?.isPlaying == true) R.string.media_pause else R.string.media_play))
            }
            TextButton(onClick = { viewModel.onSeekBy(SEEK_STEP_MS) }) { Text(appString(R.string.listen_forward)) }
            TextButton(onClick = { viewModel.onSkip(1) }) { Text(appString(R.string.listen_next)) }
        }
        LazyColumn(Modifier.weight(1f)) {
            // Keys by cycleId so rows keep their identity when the list changes; Compose's lazy
            // lists throw if two items share a key, so ids must be unique.
            items(cycles, key = { it.cycleId }) { cycle ->
                Text(
                    cycle.title,
                    Modifier.fillMaxWidth().clickable { viewModel.onCycleClicked(cycle.cycleId) }.padding(16.dp),
                    fontWeight = if (cycle.cycleId == player?.mediaId) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}

/**
 * 15_000 milliseconds, which is 15 seconds per rewind or forward press.
 */
private const val SEEK_STEP_MS = 15_000L
