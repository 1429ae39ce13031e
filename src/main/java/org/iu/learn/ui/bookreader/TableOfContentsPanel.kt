/*
 * Draws the chapter list from a TableOfContentsState, with the current chapter in bold and marked
 * as selected for accessibility. A tap passes the chapter id to the caller and does nothing else.
 */
package org.iu.learn.ui.bookreader

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sydero.R
import readerui.TableOfContentsState
import text.appString

/** The book's chapters, the one being read marked; choosing one calls [onChapterSelected] with its id. */
@Composable
fun TableOfContentsPanel(tableOfContents: TableOfContentsState, onChapterSelected: (String) -> Unit) {
    Column {
        Text(appString(R.string.bookReader_tableOfContents), style = MaterialTheme.typography.h6)
        tableOfContents.chapters.forEach { chapter ->
            Text(
                listOfNotNull(chapter.numbering, chapter.title).joinToString(" "),
                Modifier.fillMaxWidth()
                    .selectable(selected = chapter.isCurrent, onClick = { onChapterSelected(chapter.id) })
                    .padding(vertical = 8.dp),
                fontWeight = if (chapter.isCurrent) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}
