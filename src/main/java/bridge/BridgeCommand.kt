/*
 * Names both directions of the book page bridge: BridgeCommand for what the page reports and
 * BridgeMessage for what the app sends. Both classes are sealed, so a when over either one must
 * cover every case. Objects stand for reports that carry no data.
 */
package bridge

import model.BookAnchor
import model.SourceId
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData

/** What the book's web page reports to the app. */
sealed class BridgeCommand {
    object ContentReady : BridgeCommand()

    /**
     * Gesture is sealed inside the command, so a when can match any gesture or only Tap.
     */
    sealed class Gesture : BridgeCommand() {
        object Tap : Gesture()
    }

    /**
     * Progress comes with the content height, the viewport height and the page count, the same
     * measures that ScrollToProgress carries the other way.
     */
    data class ProgressChanged(
        val progress: Double,
        val pageCount: Int,
        val contentHeight: Double,
        val viewportHeight: Double,
        val isUserInitiated: Boolean,
    ) : BridgeCommand()

    data class AnchorReceived(val anchor: BookAnchor) : BridgeCommand()

    object ScrollStarted : BridgeCommand()

    data class FigureClicked(val src: String?, val alt: String?, val caption: String?) : BridgeCommand()

    data class AnchorClicked(val anchorId: String, val sourceId: SourceId?) : BridgeCommand()

    object BookLoaded : BridgeCommand()

    object ExternalLink : BridgeCommand()

    /**
     * Unlike its siblings this is not a data class, so two selections with equal text are unequal
     * values and its toString shows no fields.
     */
    class TextSelected(val text: String?, val selectionType: String?) : BridgeCommand()

    data class AnchorOpened(val sourceId: SourceId, val anchorId: String) : BridgeCommand()

    object BookFinished : BridgeCommand()

    /** The page asks to show a table or figure ([content], its HTML) full screen. */
    data class EnterFullscreen(val content: String, val assetBasePath: String) : BridgeCommand()

    object Debug : BridgeCommand()

    object Unknown : BridgeCommand()
}

/** What the app tells the book's web page. */
sealed class BridgeMessage {
    data class ScrollToAnchor(val anchorId: String) : BridgeMessage()

    data class ConfirmAnchor(val anchorId: String) : BridgeMessage()

    data class SetAnchors(val anchors: List<BookAnchor>) : BridgeMessage()

    data class UpdateAnchor(val anchor: BookAnchor) : BridgeMessage()

    data class ScrollToProgress(
        val progress: Double,
        val isVertical: Boolean,
        val contentHeight: Double,
        val viewportHeight: Double,
        val pageCount: Int,
    ) : BridgeMessage()

    /** Searches the book for [string]; the page answers with batches of results. */
    data class Search(val string: String) : BridgeMessage()

    /** The reader's font settings changed. */
    data class ChangeSettings(val settings: ReaderApiData.ChangeSettings) : BridgeMessage()
}
