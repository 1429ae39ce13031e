/*
 * Holds everything the book reader screen draws: loading and error flags, the page to load, the
 * table of contents, the note editor, toolbars and panels, both progress bars, the figure or
 * full-screen overlay, prompts and navigation. The smaller types fill its fields. ReaderWebContent
 * comes from ContentLoader, while BookReaderMapper builds the table of contents, note editor,
 * progress bars and errors.
 */
package readerui

import dialogs.ReaderPrompt

/** What the book reader shows. */
data class BookReaderState(
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val webContent: ReaderWebContent? = null,
    val tableOfContents: TableOfContentsState? = null,
    val dialog: ReaderDialog? = null,
    val noteEditor: NoteEditorState? = null,
    val error: ReaderError? = null,
    val isToolbarVisible: Boolean = false,
    val isHorizontalControlsVisible: Boolean = false,
    val isMenuOpen: Boolean = false,
    val isFigureOpen: Boolean = false,
    val isSettingsOpen: Boolean = false,
    val isAnchorsOpen: Boolean = false,
    val displayOptions: DisplayOptions? = null,
    val overlay: ReaderOverlay? = null,
    val isNoteEditorVisible: Boolean = false,
    val horizontalProgress: ProgressBarState? = null,
    val isVerticalControlsVisible: Boolean = false,
    val verticalProgress: ProgressBarState? = null,
    val figure: Figure? = null,
    val prompt: ReaderPrompt? = null,
    val hasExtension: Boolean = false,
    val analyticsParams: Map<String, String> = emptyMap(),
    val isHintVisible: Boolean = false,
    val navigationEvent: ReaderNavigationEvent? = null,
    val isFeedbackVisible: Boolean = false,
    val isCompleted: Boolean = false,
)

/** The downloaded book's page and the headers to load it with. */
data class ReaderWebContent(val url: String, val headers: Map<String, String>)

/** The reading progress bar: [progress] a fraction of the book, shown only when [isEnabled]. */
data class ProgressBarState(val isEnabled: Boolean, val isHorizontal: Boolean, val progress: Double, val pageCount: Int)

/** The book's chapters; [Chapter.isCurrent] marks the one being read. */
data class TableOfContentsState(val chapters: List<Chapter>) {
    /**
     * [numbering] is compared with an anchor's unit index written as text.
     */
    data class Chapter(val id: String, val title: String, val numbering: String?, val isCurrent: Boolean)
}

/**
 * [isEditing] starts true for a new anchor; [isDirty] starts false.
 */
data class NoteEditorState(val isEditing: Boolean, val note: String, val isDirty: Boolean)

data class DisplayOptions(val isExpanded: Boolean)

/**
 * As built from the page's FigureClicked, missing fields arrive as empty strings.
 */
data class Figure(val src: String?, val alt: String?, val caption: String?)

/**
 * The same four names as GroupFilter.
 */
enum class HighlightType { NORMAL, PRACTICE, PRIORITY, UNCLEAR }

/** An error the reader shows, by the key of the app's error. */
data class ReaderError(val key: String)

/**
 * Not a data class, so two instances are never equal.
 */
class ReaderDialog

/**
 * Not a data class, so each instance equals only itself.
 */
class ReaderNavigationEvent

/** A table or figure the book's page asked to show full screen: its HTML and where its assets are. */
data class ReaderOverlay(val content: String, val assetBasePath: String)
