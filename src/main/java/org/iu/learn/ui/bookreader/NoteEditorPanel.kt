/*
 * Shows the note for the current highlight from a NoteEditorState and routes every action to
 * BookReaderViewModel. The state's isEditing flag picks an editable field or plain text and
 * relabels the first button. The panel holds no text itself, so everything it shows comes from the
 * state.
 */
package org.iu.learn.ui.bookreader

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sydero.R
import readerui.NoteEditorState
import text.appString

/**
 * The note of the highlight just made: typed and saved while editing, else shown with Edit. Done
 * keeps the highlight, Delete removes it.
 */
@Composable
fun NoteEditorPanel(viewModel: BookReaderViewModel, editor: NoteEditorState, modifier: Modifier = Modifier) {
    Surface(modifier.fillMaxWidth(), elevation = 8.dp) {
        Column(Modifier.padding(16.dp)) {
            if (editor.isEditing) {
                // The field shows editor.note, so typed text appears only after onNoteChanged
                // updates the state.
                OutlinedTextField(
                    value = editor.note,
                    onValueChange = viewModel::onNoteChanged,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(appString(R.string.noteEditor_note)) },
                )
            } else {
                Text(editor.note)
            }
            Row {
                // The same handler serves Save and Edit; the view model decides from its own state
                // which one applies.
                TextButton(onClick = viewModel::onNoteEditorActionClicked) {
                    Text(appString(if (editor.isEditing) R.string.noteEditor_save else R.string.noteEditor_edit))
                }
                // false keeps the highlight while closing the editor.
                TextButton(onClick = { viewModel.onNoteEditorClosed(false) }) { Text(appString(R.string.noteEditor_done)) }
                // true closes the editor and removes the highlight.
                TextButton(onClick = { viewModel.onNoteEditorClosed(true) }) { Text(appString(R.string.noteEditor_delete)) }
            }
        }
    }
}
