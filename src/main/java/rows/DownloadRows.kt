/*
 * The row types are nested, so a section's items are DownloadRows.Section.MediaRow.Item;
 * isSelected and size default to unselected and unknown.
 */
package rows

import common.TitleText
import downloads.SelectionKey

/** A course's downloads in sections: its book, then the audio of each unit. */
data class DownloadRows(val rows: List<Section>) {
    data class Section(val title: TitleText, val items: List<MediaRow.Item>) {
        object MediaRow {
            /** A downloaded file that [key] selects; its [size] in bytes where known. */
            data class Item(val key: SelectionKey, val title: String, val isSelected: Boolean = false, val size: Long? = null)
        }
    }
}
