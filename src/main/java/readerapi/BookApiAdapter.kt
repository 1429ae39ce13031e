/*
 * Carries messages both ways between the app and the book's web page. send turns each
 * BridgeMessage into a JSON envelope wrapped in a script call and queues it in outgoing.
 * messageChannel releases those scripts only once the page reports 100 progress. receive parses
 * the page's JSON into BridgeCommands for commands(), except search batches, which go to search().
 * open stores the book, folder and settings; when the page later sends ContentReady, the adapter
 * itself posts the settings and LoadBook.
 */
package readerapi

import bridge.BridgeCommand
import bridge.BridgeMessage
import com.squareup.moshi.Moshi
import common.Event
import domain.CourseCode
import eo.BookInfo
import core.MessageChannel
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import model.BookAnchor
import model.SourceId
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData
import org.json.JSONObject

/**
 * The bridge to the book's web page. The page posts `{"topic": <ReaderApiData type>, "payload": {...}}`
 * and receives the same envelope through `window.readerApi.receive(...)`.
 */
class BookApiAdapter(private val moshi: Moshi) {
    /**
     * Unlimited, so trySend in receive never fails for lack of room. receiveAsFlow hands each
     * command to only one collector.
     */
    private val commands = Channel<BridgeCommand>(Channel.UNLIMITED)
    /**
     * Scripts posted before the page is ready wait here; the buffer is unlimited, so post never
     * fails for lack of room.
     */
    private val outgoing = Channel<String>(Channel.UNLIMITED)
    /**
     * The page's load progress as the web view reports it through updateProgress.
     */
    private val pageProgress = MutableStateFlow(0L)
    /**
     * Gives outgoing scripts rising ids, starting at 0.
     */
    private val nextId = AtomicLong()
    /**
     * Null until open; meanwhile AnchorClicked carries a null source and anchored elements become
     * Unknown.
     */
    private var sourceId: SourceId? = null
    /**
     * Null until open, and then openBook sends nothing.
     */
    private var folder: File? = null
    /**
     * Set by open and by ChangeSettings messages; openBook re-sends the latest value.
     */
    private var settings: ReaderApiData.ChangeSettings? = null
    /**
     * No replay. A batch emitted with no collector is lost, and tryEmit drops a batch once 64 are
     * buffered for a slow collector.
     */
    private val searchBatches = MutableSharedFlow<SearchBatch>(extraBufferCapacity = 64)

    private val channel = object : MessageChannel<String> {
        override fun updateProgress(progress: Long) {
            pageProgress.value = progress
        }

        /** The scripts for the page, once it has loaded. */
        override fun observeMessages(): Flow<Event<String>> = flow {
            // Waits only once; if progress later falls below 100, delivery does not pause.
            pageProgress.first { it >= 100 }
            // The first script is delivered as Event 0, the next as Event 1, and so on.
            emitAll(outgoing.receiveAsFlow().map { Event(nextId.getAndIncrement(), it) })
        }
    }

    /**
     * Each collector takes commands from the same channel, so a command reaches only one of them.
     */
    fun commands(): Flow<BridgeCommand> = commands.receiveAsFlow()

    /**
     * Always the same channel instance.
     */
    fun messageChannel(): MessageChannel<String> = channel

    /** The page's search results, batch by batch, for the search panel. */
    fun search(): Flow<SearchBatch> = searchBatches

    /** Remembers the book the page shows, to open it when the page is ready. */
    internal fun open(sourceId: SourceId, folder: File, settings: ReaderApiData.ChangeSettings) {
        this.sourceId = sourceId
        this.folder = folder
        this.settings = settings
        // Set last, after the fields openBook needs, and it wakes anyone waiting in
        // provideBookInfo.
        book.value = sourceId
    }

    fun send(message: BridgeMessage) {
        // SetAnchors sends the whole list with UpsertAnchors' flag true; UpdateAnchor sends one
        // anchor with it false.
        when (message) {
            is BridgeMessage.ScrollToAnchor -> post("ScrollToAnchor", ReaderApiData.AnchorId(message.anchorId))
            is BridgeMessage.ConfirmAnchor -> post("ConfirmAnchor", ReaderApiData.AnchorId(message.anchorId))
            is BridgeMessage.SetAnchors ->
                post("UpsertAnchors", ReaderApiData.UpsertAnchors(message.anchors.map { it.toElement() }, true))
            is BridgeMessage.UpdateAnchor ->
                post("UpsertAnchors", ReaderApiData.UpsertAnchors(listOf(message.anchor.toElement()), false))
            is BridgeMessage.ScrollToProgress -> {
                val scroll = if (message.isVertical) {
                    // Progress is a fraction of the scrollable height: 0.5 × (3000 − 1000) gives
                    // ScrollTo(0, 1000).
                    ReaderApiData.ScrollTo(0, (message.progress * (message.contentHeight - message.viewportHeight)).roundToInt())
                } else {
                    // Progress picks a page index: 0.5 × (5 − 1) gives ScrollTo(2, 0), and 0.75 ×
                    // (4 − 1) = 2.25 rounds to page 2.
                    ReaderApiData.ScrollTo((message.progress * (message.pageCount - 1)).roundToInt(), 0)
                }
                post("ScrollTo", scroll)
            }
            // Search matches are marked yellow.
            is BridgeMessage.Search -> post("Search", ReaderApiData.Search(message.string, ReaderApiData.Color("#FFEB3B")))
            is BridgeMessage.ChangeSettings -> {
                // Kept, so that a page that loads again opens the book with them.
                settings = message.settings
                post("ChangeSettings", message.settings)
            }
        }
    }

    /** Reads one message of the page; one the app can't read becomes [BridgeCommand.Unknown]. */
    fun receive(json: String) {
        // Any failure while parsing (bad JSON, a missing topic, a null payload hitting !!) turns
        // into Unknown.
        val command = try {
            val envelope = JSONObject(json)
            // A missing or non-object payload becomes "{}", so each parse sees an empty object.
            val payload = envelope.optJSONObject("payload")?.toString() ?: "{}"
            // Search results go to the search panel, not to the reader.
            if (envelope.getString("topic") == "CompiledSearchResultAnchors") {
                // A null list gives an empty batch, and a null isFinalBatch counts as not done.
                val results = parse<ReaderApiData.CompiledSearchResultAnchors>(payload)
                searchBatches.tryEmit(SearchBatch(results.searchResultsBatch.orEmpty(), results.isFinalBatch == true))
                // Returning here keeps search batches off the commands channel.
                return
            }
            toCommand(envelope.getString("topic"), payload)
        } catch (e: Exception) {
            BridgeCommand.Unknown
        }
        // Commands are queued in the order messages arrive.
        commands.trySend(command)
    }

    /**
     * Maps each page topic to a command; unknown topics and missing data give Unknown.
     */
    private fun toCommand(topic: String, payload: String): BridgeCommand = when (topic) {
        "ContentReady" -> {
            // Runs before ContentReady is returned, so settings and LoadBook are queued ahead of
            // anything a collector posts in response.
            openBook()
            BridgeCommand.ContentReady
        }
        "LoadComplete" -> BridgeCommand.BookLoaded
        "ScreenUpdateEvent" -> {
            // With totalHeight 3000, height 1000 and offsetTop 500, progress is 500 / 2000 = 0.25
            // and pageCount is ceil(3) = 3.
            val screen = parse<ReaderApiData.ScreenUpdateEvent>(payload).screenPosition
            val total = screen?.totalHeight ?: 0.0
            val height = screen?.height ?: 0.0
            // Zero or negative scrollable height gives progress 0; zero height counts as one page.
            val scrollable = total - height
            BridgeCommand.ProgressChanged(
                progress = if (scrollable > 0) (screen?.offsetTop ?: 0.0) / scrollable else 0.0,
                pageCount = if (height > 0) ceil(total / height).toInt() else 1,
                contentHeight = total,
                viewportHeight = height,
                isUserInitiated = false,
            )
        }
        "InputEvent" -> when (parse<ReaderApiData.InputEvent>(payload).type) {
            "tap" -> BridgeCommand.Gesture.Tap
            "scroll" -> BridgeCommand.ScrollStarted
            else -> BridgeCommand.Unknown
        }
        "AnchoredElement" -> parse<ReaderApiData.AnchoredElement>(payload).toAnchor()
            ?.let { BridgeCommand.AnchorReceived(it) } ?: BridgeCommand.Unknown
        "AnchorClicked" -> parse<ReaderApiData.AnchorClicked>(payload).anchoredElement?.id
            ?.let { BridgeCommand.AnchorClicked(it, sourceId) } ?: BridgeCommand.Unknown
        "TextSelected" -> parse<ReaderApiData.TextSelected>(payload).text
            .let { BridgeCommand.TextSelected(it?.selectedContent, it?.selectionType) }
        "FigureClicked" -> JSONObject(payload).let {
            // optString gives "" for a missing key, so these fields are empty strings, never null.
            BridgeCommand.FigureClicked(it.optString("src"), it.optString("alt"), it.optString("caption"))
        }
        "ExternalLink" -> BridgeCommand.ExternalLink
        "BookFinished" -> BridgeCommand.BookFinished
        "EnterFullscreen" -> parse<ReaderApiData.EnterFullscreen>(payload).let { detail ->
            // Without a base path of its own the detail's assets are the book's.
            detail.content?.let { BridgeCommand.EnterFullscreen(it, detail.assetBasePath ?: folder?.toURI()?.toString().orEmpty()) }
                ?: BridgeCommand.Unknown
        }
        "Debug" -> BridgeCommand.Debug
        else -> BridgeCommand.Unknown
    }

    /** Sends the reader's settings and the book to the page. */
    private fun openBook() {
        // Before open, nothing is sent, though ContentReady is still returned.
        val folder = folder ?: return
        // Settings are queued before LoadBook so the book opens with them.
        settings?.let { post("ChangeSettings", it) }
        // The folder's URI fills all three path arguments of LoadBook.
        val base = folder.toURI().toString()
        post(
            "LoadBook",
            ReaderApiData.LoadBook(base, base, base, emptyList(), null, emptyMap(), null),
        )
    }

    /**
     * Moshi returns null for a JSON null, and !! then throws; receive catches it.
     */
    private inline fun <reified T> parse(payload: String): T = moshi.adapter(T::class.java).fromJson(payload)!!

    private inline fun <reified T> post(topic: String, payload: T) {
        // For topic "ScrollTo" this gives {"topic":"ScrollTo","payload":{...}}, with the payload
        // serialized by the adapter for T.
        val json = "{\"topic\":${JSONObject.quote(topic)},\"payload\":${moshi.adapter(T::class.java).toJson(payload)}}"
        // The readerApi check makes the script a no-op on a page without that object.
        outgoing.trySend("window.readerApi && window.readerApi.receive($json)")
    }

    /**
     * Returns null, which becomes Unknown, when the element has no id, when no book is open, or
     * when its type names no BookAnchor.Type; the type match ignores case. A missing percentage
     * becomes -1.0, the category comes from the background colour's name, and note is always null.
     */
    private fun ReaderApiData.AnchoredElement.toAnchor(): BookAnchor? {
        val id = id ?: return null
        val source = sourceId ?: return null
        val type = BookAnchor.Type.values().firstOrNull { it.name.equals(type, ignoreCase = true) } ?: return null
        return BookAnchor(
            anchorId = id,
            sourceId = source,
            type = type,
            position = BookAnchor.Position(
                location?.percentage ?: -1.0,
                location?.unitIndex?.toInt(),
                location?.cycleIndex?.toInt(),
            ),
            note = null,
            category = BookAnchor.Category.values().firstOrNull { it.name.equals(color?.background, ignoreCase = true) },
            selectedText = text?.selectedContent,
            selectionType = text?.selectionType,
            bookData = bookData,
        )
    }

    /**
     * The reverse of toAnchor: the type and category names are lowercased and the unit and cycle
     * indices turned into doubles.
     */
    private fun BookAnchor.toElement() = ReaderApiData.AnchoredElement(
        id = anchorId,
        type = type.name.lowercase(),
        color = category?.let { ReaderApiData.Color(it.name.lowercase(), null) },
        location = ReaderApiData.Location(position.unitIndex?.toDouble(), position.cycleIndex?.toDouble(), position.percent),
        bookData = bookData,
        text = ReaderApiData.Text(selectionType, selectedText),
    )

    /** The book the page shows, once it is opened. */
    private val book = MutableStateFlow<SourceId?>(null)

    /**
     * Emits nothing until open, then the latest book, including to late collectors, because it is
     * backed by a StateFlow.
     */
    fun openedBook(): Flow<SourceId> = book.filterNotNull()

    /**
     * Suspends until a book has been opened.
     */
    suspend fun provideBookInfo(code: CourseCode): BookInfo = BookInfo(code, openedBook().first())
}
