/*
 * Fills the screen with a scrolling menu built from the reader's state: a close button, the table
 * of contents when the state has one, the notes and highlights, and any extra content from more.
 * Chapters and notes share one handler that selects the anchor and then calls onMenuClicked, the
 * same call the close button makes.
 */
package org.iu.learn.ui.bookreader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sydero.R
import readerui.BookReaderState
import text.appString

/**
 * The reader's menu: the table of contents, the notes and highlights, then [more]. Opening it syncs the
 * book's anchors; choosing a chapter or an anchor closes it and scrolls the book there.
 */
@Composable
fun ReaderMenuPanel(viewModel: BookReaderViewModel, state: BookReaderState, more: @Composable () -> Unit = {}) {
    // Keyed on the view model, so it runs once each time the menu enters composition, not on every
    // recomposition.
    LaunchedEffect(viewModel) { viewModel.onUpdateBookAnchors() }
    // Selects the anchor first and only then closes the menu.
    val onSelected = { anchorId: String ->
        viewModel.onAnchorSelected(anchorId, false)
        viewModel.onMenuClicked()
    }
    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            TextButton(onClick = viewModel::onMenuClicked) { Text(appString(R.string.action_close)) }
            // Without a table of contents that section is left out entirely.
            state.tableOfContents?.let { TableOfContentsPanel(it, onSelected) }
            NotesAndHighlightsPanel(onSelected)
            more()
        }
    }
}
