/*
 * Shows the course's learn content from LearnViewModel: a book button, sections with their cycles,
 * and a mini player for the offered audio. Every emission of uiStateView is copied into a state
 * that never compares as equal, so each emission redraws even when it equals the last one. An
 * error state wins over content, and missing content shows a spinner. Taps on titles, listen
 * buttons and the mini player are forwarded to the view model by cycle id.
 */
package org.iu.learn.ui.courseDetails.learn

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import presentation.LearnUiState
import presentation.MediaState
import text.appString

/** The book's sections and cycles, the button that downloads or opens the book, and the audio on offer. */
@Composable
fun LearnTab(viewModel: LearnViewModel = hiltViewModel()) {
    // Every state is drawn, also one equal to the last: the book button reads isBookDownloaded,
    // which can change while the state stays the same.
    val state = remember(viewModel) { mutableStateOf(viewModel.uiStateView.value ?: LearnUiState(), neverEqualPolicy()) }
    // Every emission is assigned, and with neverEqualPolicy each assignment triggers
    // recomposition.
    LaunchedEffect(viewModel) { viewModel.uiStateView.asFlow().collect { state.value = it } }
    val ui = state.value
    val content = ui.content
    when {
        // Checked before content, so an error hides content the state may still hold.
        ui.isError -> Box(Modifier.fillMaxSize().padding(16.dp)) { Text(appString(R.string.courseDetails_learn_error)) }
        content == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        else -> Column(Modifier.fillMaxSize()) {
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(16.dp)) {
                item {
                    // One button both downloads and opens the book; the view model chooses between
                    // them.
                    Button(onClick = viewModel::onBookActionButtonClicked) {
                        Text(
                            appString(
                                if (viewModel.isBookDownloaded == true) R.string.courseDetails_learn_openBook else R.string.courseDetails_learn_downloadBook
                            )
                        )
                    }
                }
                content.sections.forEach { section ->
                    item(key = section.id) {
                        Text(section.title, Modifier.padding(top = 16.dp, bottom = 4.dp), style = MaterialTheme.typography.h6)
                    }
                    // Combining both ids, such as "s1/c3", keeps a cycle id used in two sections
                    // from clashing in the list's keys.
                    items(section.cycles, key = { "${section.id}/${it.id}" }) { cycle ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                cycle.title,
                                Modifier.weight(1f).clickable { viewModel.onSectionTitleClicked(cycle.id) }.padding(vertical = 8.dp),
                            )
                            // The listen button appears only for cycles with audio.
                            if (cycle.hasAudio) {
                                TextButton(onClick = { viewModel.onAudioItemClicked(cycle.id) }) {
                                    Text(appString(R.string.courseDetails_learn_listen))
                                }
                            }
                        }
                    }
                }
            }
            // Sits below the list; a tap goes through the same audio handler, using the cycle id
            // of the offered item.
            ui.mediaState?.let { MiniPlayer(it) { viewModel.onAudioItemClicked(it.learnItem.cycleId) } }
        }
    }
}

/** The audio cycle on offer, opened in the listen screen. */
@Composable
private fun MiniPlayer(mediaState: MediaState, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick), elevation = 8.dp) {
        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A plain text glyph, not an icon resource.
            Text("▶")
            // Limited to one line so a long title does not grow the card.
            Text(mediaState.learnItem.title, maxLines = 1)
        }
    }
}
