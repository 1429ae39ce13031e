/*
 * Lists the book's notes and highlights from NotesAndHighlightsViewModel, grouped by chapter, with
 * a row of filter buttons above. The selected filter lives in the state; null stands for all, and
 * the buttons only report a choice back to the view model. Each entry hands its anchor id to
 * onAnchorSelected, which the caller uses to scroll the book.
 */
package org.iu.learn.ui.bookreader

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import presentation.GroupFilter
import presentation.NoteGroup
import presentation.NotesAndHighlightsState
import text.appString

/** The book's notes and highlights by chapter, filtered by colour group; choosing one calls [onAnchorSelected] with its id. */
@Composable
fun NotesAndHighlightsPanel(onAnchorSelected: (String) -> Unit) {
    val viewModel: NotesAndHighlightsViewModel = hiltViewModel()
    // Starts from a default state until the view model emits.
    val state by remember(viewModel) { viewModel.state.asFlow() }.collectAsState(NotesAndHighlightsState())
    Column {
        Text(appString(R.string.notesAndHighlights_title), style = MaterialTheme.typography.h6)
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            // Selected when the state's group is null; choosing it sends null, which means no
            // filter.
            GroupButton(R.string.notesAndHighlights_all, state.group == null) { viewModel.onGroupSelected(null) }
            // One button per enum value, in declaration order.
            GroupFilter.values().forEach { group ->
                GroupButton(group.label(), state.group == group) { viewModel.onGroupSelected(group) }
            }
        }
        // The empty message waits for loading to end, so it does not show while results are still
        // on their way.
        if (!state.isLoading && state.notesByGroupList.isEmpty()) Text(appString(R.string.notesAndHighlights_empty))
        state.notesByGroupList.forEach { group ->
            Text(group.title ?: appString(R.string.notesAndHighlights_otherChapter), style = MaterialTheme.typography.subtitle1)
            (group.highlights + group.notes).forEach { item -> NoteItem(item) { onAnchorSelected(item.anchorId) } }
        }
    }
}

@Composable
private fun GroupButton(label: Int, isSelected: Boolean, onClick: () -> Unit) {
    // The selected filter is drawn as a filled button and the rest as outlined ones.
    if (isSelected) Button(onClick = onClick) { Text(appString(label)) } else OutlinedButton(onClick = onClick) { Text(appString(label)) }
}

@Composable
private fun NoteItem(item: NoteGroup.Item, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp)) {
        Text(item.text)
        // The note text is optional; a plain highlight shows only its text.
        item.note?.let { Text(it, style = MaterialTheme.typography.caption) }
    }
}

/**
 * The when is exhaustive, so adding a GroupFilter value does not compile until it has a label.
 */
private fun GroupFilter.label(): Int = when (this) {
    GroupFilter.NORMAL -> R.string.notesAndHighlights_normal
    GroupFilter.PRACTICE -> R.string.notesAndHighlights_practice
    GroupFilter.PRIORITY -> R.string.notesAndHighlights_priority
    GroupFilter.UNCLEAR -> R.string.notesAndHighlights_unclear
}
