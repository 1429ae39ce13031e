/*
 * Converts the reader's data into its display states and into the font settings sent to the book's
 * page. The font size is a percent, so 120 becomes a multiplier of 1.2, and a missing fixation
 * point falls back to 1. Only visible chapters enter the table of contents, none marked current,
 * until markCurrentChapter matches one to an anchor's unit.
 */
package readerui

import javax.inject.Inject
import model.BookAnchor
import model.SnackbarError
import model.UserSettings
import org.iu.learn.data.local.model.TableOfContentsLocalData
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData

/** Turns the reader's data into what the reader shows and sends to the book. */
class BookReaderMapper @Inject constructor() {
    /**
     * Always wraps the error's key.
     */
    fun toReaderError(error: SnackbarError): ReaderError? = ReaderError(error.key)

    /** The font settings for the book's page; [readingSettings] holds the reader's own choices. */
    fun toReaderSettings(userSettings: UserSettings, readingSettings: UserSettings) = ReaderApiData.ChangeSettings(
        fontSizeMultiplier = readingSettings.fontSize / 100.0,
        fontFamily = readingSettings.fontFamily.name.lowercase(),
        bionicReading = ReaderApiData.ChangeSettings.BionicReading(
            readingSettings.bionicReading.enabled,
            readingSettings.bionicReading.fixationPoint ?: DEFAULT_FIXATION_POINT,
        ),
    )

    /** The visible chapters of the book's main content. */
    fun toTableOfContents(tableOfContents: TableOfContentsLocalData): TableOfContentsState =
        TableOfContentsState(
            tableOfContents.content?.sections.orEmpty().filter { it.isVisible }.map { section ->
                TableOfContentsState.Chapter(section.id, section.title, section.numbering, false)
            }
        )

    /** Marks the chapter numbered like the unit the [anchor] lies in. */
    fun markCurrentChapter(tableOfContents: TableOfContentsState, anchor: BookAnchor): TableOfContentsState {
        val unit = anchor.position.unitIndex?.toString()
        // Unit index 2 marks the chapter numbered "2" and clears every other. With a null unit
        // index, chapters whose numbering is null are marked instead.
        return tableOfContents.copy(chapters = tableOfContents.chapters.map { it.copy(isCurrent = it.numbering == unit) })
    }

    /**
     * A new anchor opens straight into editing; the editor always starts clean, with a null note
     * shown as "".
     */
    fun toNoteEditor(anchor: BookAnchor, isNew: Boolean): NoteEditorState? =
        NoteEditorState(isEditing = isNew, note = anchor.note.orEmpty(), isDirty = false)

    /**
     * Progress is clamped, so 1.3 becomes 1.0 and −0.2 becomes 0.0.
     */
    fun toProgressBar(enabled: Boolean, horizontal: Boolean, progress: Double, pageCount: Int) =
        ProgressBarState(enabled, horizontal, progress.coerceIn(0.0, 1.0), pageCount)

    private companion object {
        // Used when the reading settings have no fixation point.
        const val DEFAULT_FIXATION_POINT = 1
    }
}
