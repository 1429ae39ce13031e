/*
 * Runs a web-based book reader screen. It loads the book and its reader content at start, then
 * reacts to commands from the page's JavaScript bridge and to user actions, and publishes the
 * result as one BookReaderState. Page messages come in through postMessage and go to the bridge.
 * Commands from bridge.commands() are collected in init and handled in handleCommand, and replies
 * go back through bridge.send. Every screen change goes through updateState, which merges the
 * non-null arguments into the current state, while fields such as selectedAnchor, progressCommand
 * and lastProgressBucket carry context from one command to the next.
 */
package org.iu.learn.ui.bookreader

import analytics.AnalyticsEvent
import android.webkit.JavascriptInterface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bookutils.isReaderSupported
import readerapi.BookApiAdapterRegistry
import bridge.BridgeCommand
import bridge.BridgeMessage
import common.ValueHolder
import common.Event
import core.DispatcherProvider
import common.ExceptionHandlerProvider
import core.MessageChannel
import core.ResourceProvider
import core.UuidFactory
import dialogs.ReaderPrompt
import network.ApiError
import io.sentry.Sentry
import io.sentry.SentryLevel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import model.Book
import model.BookAnchor
import domain.CourseCode
import model.SnackbarError
import model.MicroAppId
import model.ReaderConfig
import model.SourceId
import model.UserSettings
import navigation.NavigationCommand
import navigation.Navigator
import readerui.BookReaderMapper
import readerui.BookReaderState
import readerui.DisplayOptions
import readerui.Figure
import readerui.HighlightType
import readerui.NoteEditorState
import readerui.ReaderDialog
import readerui.ReaderError
import readerui.ReaderNavigationEvent
import readerui.ReaderOverlay
import readerui.ReaderWebContent
import readerui.TableOfContentsState
import analytics.AnalyticsTracker
import usecase.UseCases
import webbridge.JsBridge

/** Reading progress buckets reported to analytics; UNKNOWN stands for a negative percentage. */
private enum class ProgressValue { ZERO, T25, T50, T75, T95, UNKNOWN }

/**
 * Also serves as the JsBridge whose postMessage the page calls, and as a MessageChannel whose
 * calls are passed on to the bridge's own message channel.
 */
@HiltViewModel class BookReaderViewModel @Inject constructor(
    private val dispatcher: DispatcherProvider,
    private val bookReaderMapper: BookReaderMapper,
    private val navigation: Navigator,
    private val resourceProvider: ResourceProvider?,
    private val uuidFactory: UuidFactory,
    private val apiAdapterRegistry: BookApiAdapterRegistry,
    private val analyticsTracker: AnalyticsTracker,
    savedStateHandle: SavedStateHandle,
    useCases: UseCases,
    exceptionHandlerProvider: ExceptionHandlerProvider
) : ViewModel(), JsBridge, MessageChannel<String> {

    /**
     * Last reading-position anchor received from the page; each ProgressChanged uses it to mark
     * the current chapter again.
     */
    private var currentPosition: BookAnchor? = null
    /**
     * Initial load coroutine; it is checked so that a load still running is not started twice.
     */
    private var loadJob: Job? = null
    private var anchorsJob: Job? = null
    /**
     * Highlight or note the editor works on. It also stops the same highlight being saved twice
     * when the page reports it again with the same anchorId.
     */
    private var selectedAnchor: BookAnchor? = null
    private var anchorTypeCounts: Map<BookAnchor.Type, Int>? = null
    private var lastTextSelectedCommand: BridgeCommand.TextSelected? = null
    /**
     * Set by TextSelected and cleared by the next new HIGHLIGHT anchor, which then opens the note
     * editor on that highlight.
     */
    private var openEditorOnNextHighlight: Boolean = false
    /**
     * Coroutine that shows the toolbar after a tap; ScrollStarted cancels it.
     */
    private var toolbarJob: Job? = null
    /**
     * Null until BookLoaded sets UNKNOWN, so progress analytics are only sent for a book that has
     * finished loading.
     */
    private var lastProgressBucket: ProgressValue? = null
    /**
     * Latest ProgressChanged from the page. updateState falls back to its progress and page count,
     * and onProgressChanged reads its heights for scrolling.
     */
    private var progressCommand: BridgeCommand.ProgressChanged? = null
    private var forceReload: Boolean = false
    private var isReaderReady: Boolean = false
    /**
     * Orientation from the download settings; updateState uses it to pick which control bar and
     * progress bar are active.
     */
    private var isVertical: Boolean = true
    private var book: Book? = null
    private var readerConfig: ReaderConfig? = null

    private val sessionUseCase = useCases.sessionUseCase
    private val userProfileUseCase = useCases.userProfileUseCase
    private val downloadsUseCase = useCases.downloadsUseCase
    private val settingsUseCase = useCases.settingsUseCase
    private val bookUseCase = useCases.bookUseCase
    private val bookMigrationDisplayUseCase = useCases.bookMigrationDisplayUseCase.get()

    /**
     * Any uncaught failure in a coroutine launched with this handler ends the loading state, so
     * the spinner does not stay up after an error.
     */
    private val exceptionHandler = exceptionHandlerProvider.create { _, _ ->
        updateState(isLoading = false)
    }

    private val _bookReaderState = MutableLiveData(
        BookReaderState(isLoading = true, hasExtension = false)
    )
    /**
     * Read-only view of the state for the screen; all writes go through _bookReaderState.
     */
    val bookReaderState: LiveData<BookReaderState> = _bookReaderState

    /**
     * Without a course code, loadInitialBookContent only ends loading, and figure clicks are
     * ignored.
     */
    private val bookCourseCode: CourseCode? = savedStateHandle.get<String>("bookCourseCode")?.let { CourseCode(it) }
    /**
     * The literal string "null" counts as no cycle id, as if the key were missing.
     */
    private val bookCycleId = savedStateHandle.get<String>("bookCycleId")?.let { id ->
        if (id != "null") id else null
    }
    private val isSyncingAnchors = MutableStateFlow(false)
    private val isUpdatingAnchors = MutableStateFlow(false)
    private val bridge = apiAdapterRegistry.createBridge()
    private val contentLoader = apiAdapterRegistry.createContentLoader()

    /**
     * Loading starts first, and four collectors then run for the ViewModel's lifetime:
     * orientation, session errors, bridge commands and settings changes.
     */
    init {
        loadInitialBookContent(bookCourseCode)
        viewModelScope.launch(exceptionHandler) {
            // Keeps isVertical current, so later updateState calls show the control bar for the
            // new orientation.
            downloadsUseCase.repository.observeSettings().collect { settings -> isVertical = settings.isVertical }
        }
        viewModelScope.launch(exceptionHandler) {
            sessionUseCase.errors.collect { error ->
                updateState(error = ValueHolder(bookReaderMapper.toReaderError(error)))
            }
        }
        viewModelScope.launch(exceptionHandler) {
            // Commands are handled one at a time in emission order, because handleCommand suspends
            // inside collect.
            bridge.commands().collect { command -> handleCommand(command) }
        }
        viewModelScope.launch(exceptionHandler) {
            // Font settings changed after the book opened reach the open book.
            downloadsUseCase.repository.observeSettings().map { bookReaderMapper.toReaderSettings(it, it) }
                .distinctUntilChanged().drop(1).collect { bridge.send(BridgeMessage.ChangeSettings(it)) }
        }
    }

    override fun onCleared() {
        // Clears the registry's cached bridge and content loader when this ViewModel is destroyed.
        apiAdapterRegistry.cachedBridge = null
        apiAdapterRegistry.cachedContentLoader = null
    }

    override fun updateProgress(progress: Long) {
        bridge.messageChannel().updateProgress(progress)
    }

    override fun observeMessages(): Flow<Event<String>> {
        return bridge.messageChannel().observeMessages()
    }

    /**
     * Returns an empty string instead of null when there is no user id, and logs and reports to
     * Sentry in that case.
     */
    private suspend fun userIdOrEmpty(): String {
        val userId = userProfileUseCase.observeUser().first()?.id
        if (userId.isNullOrEmpty()) {
            AppLogger.log("User id is not available while receiving events from the interactive book.")
            Sentry.captureMessage("User id is not available while receiving events from the interactive book.")
        }
        return userId ?: ""
    }

    private suspend fun handleCommand(command: BridgeCommand) {
        when (command) {
            is BridgeCommand.ContentReady -> {
                // Only ends loading; the separate coroutine means the command collector does not
                // wait for the state update.
                viewModelScope.launch(exceptionHandler) {
                    updateState(isLoading = false)
                }
            }
            is BridgeCommand.Gesture.Tap -> {
                // A missing state counts as a visible toolbar, so the tap hides it. When hidden,
                // the toolbar is shown again unless an earlier show job is still active.
                if (bookReaderState.value?.isToolbarVisible ?: true) {
                    updateState(isToolbarVisible = false)
                } else if (toolbarJob?.isActive != true) {
                    toolbarJob = viewModelScope.launch {
                        updateState(isToolbarVisible = true)
                    }
                }
            }
            is BridgeCommand.ProgressChanged -> {
                // Stored first, so the updateState below and any later update without explicit
                // values use this progress and page count.
                progressCommand = command
                updateState(progress = command.progress, pageCount = command.pageCount)
                val position = currentPosition
                if (position != null) {
                    updateCurrentChapter(position)
                }
                // Only user-driven progress changes go to onProgressChanged, which after a delay
                // sends ScrollToProgress back to the page.
                if (command.isUserInitiated) {
                    onProgressChanged(command.progress)
                }
            }
            is BridgeCommand.AnchorReceived -> {
                val anchor = command.anchor
                when (anchor.type) {
                    BookAnchor.Type.BOOKMARK -> {
                        // Bookmarks are tracked and saved every time they arrive; unlike
                        // highlights, they are not de-duplicated.
                        analyticsTracker.track(AnalyticsEvent(4, 13, listOf("bookmark"), mapEvents()))
                        saveBookAnchor(anchor)
                    }
                    BookAnchor.Type.HIGHLIGHT -> {
                        // The page can report the same highlight more than once, and comparing
                        // anchorId with selectedAnchor saves it and opens the editor only the
                        // first time.
                        if (selectedAnchor?.anchorId != anchor.anchorId) {
                            selectedAnchor = anchor
                            saveBookAnchor(anchor)
                            if (openEditorOnNextHighlight) {
                                openEditorOnNextHighlight = false
                                // Opens in editing mode, with isNewAnchor false, for the highlight
                                // the page created from the last text selection.
                                openNoteEditor(anchor, true, false)
                            }
                        }
                    }
                    // Notes from the page are ignored here; note changes are saved through
                    // onNoteEditorActionClicked instead.
                    BookAnchor.Type.NOTE -> Unit
                    else -> {
                        // Reading position update
                        currentPosition = anchor
                        updateCurrentChapter(anchor)
                        saveBookAnchor(anchor)
                        viewModelScope.launch(exceptionHandler) {
                            updateState(isToolbarVisible = false)
                        }
                        // Percent is a fraction from 0 to 1. For example, 0.3 falls in T25 and
                        // 0.96 in T95, and any negative value is UNKNOWN.
                        val percent = anchor.position.percent
                        val progressType = when {
                            percent < 0.0 -> ProgressValue.UNKNOWN
                            percent < 0.25 -> ProgressValue.ZERO
                            percent < 0.5 -> ProgressValue.T25
                            percent < 0.75 -> ProgressValue.T50
                            percent < 0.95 -> ProgressValue.T75
                            else -> ProgressValue.T95
                        }
                        val lastBucket = lastProgressBucket
                        // An event is sent only when the bucket changes to a known one. For
                        // example, UNKNOWN after load, then 0.3, sends one event and stores T25. A
                        // later 0.4 is still T25 and sends nothing, and 0.6 sends again for T50.
                        if (lastBucket != null && lastBucket != progressType && progressType != ProgressValue.UNKNOWN) {
                            analyticsTracker.track(
                                AnalyticsEvent(
                                    4,
                                    14,
                                    listOf("progress"),
                                    mapEvents("percent" to percent.toString())
                                )
                            )
                            lastProgressBucket = progressType
                        }
                    }
                }
            }
            is BridgeCommand.ScrollStarted -> {
                // Cancels a pending show from a tap, so a scroll leaves the toolbar hidden.
                toolbarJob?.cancel()
                updateState(isToolbarVisible = false, isMenuOpen = false)
            }
            is BridgeCommand.FigureClicked -> {
                if (bookCourseCode != null) {
                    // The figure event is tracked only when no figure is open yet, so switching
                    // between figures does not count again.
                    if (_bookReaderState.value?.isFigureOpen != true) {
                        analyticsTracker.track(AnalyticsEvent(4, 1, listOf("figure"), mapEvents()))
                    }
                    updateState(
                        isToolbarVisible = false,
                        isMenuOpen = false,
                        isFigureOpen = true,
                        figure = Figure(command.src, command.alt, command.caption)
                    )
                }
            }
            is BridgeCommand.AnchorClicked -> openAnchor(command.anchorId, command.sourceId)
            is BridgeCommand.BookLoaded -> {
                updateState(isLoading = false)
                // Turns progress tracking on; the first known bucket after this counts as a
                // change.
                lastProgressBucket = ProgressValue.UNKNOWN
                viewModelScope.launch(exceptionHandler) {
                    updateState(isToolbarVisible = true)
                }
                // Starts pushing stored anchors to the page now that it can show them. If
                // bookCycleId is present, the page then scrolls to that anchor.
                observeBookAnchors()
                bookCycleId?.let { bridge.send(BridgeMessage.ScrollToAnchor(it)) }
            }
            is BridgeCommand.ExternalLink -> {
                viewModelScope.launch(exceptionHandler) {
                    updateState(isToolbarVisible = false)
                }
            }
            is BridgeCommand.TextSelected -> {
                Sentry.addBreadcrumb("Received IB TextSelected event", "Text selection investigation")
                // Kept for handleTextSelectionAction, which uses it once and then clears it.
                lastTextSelectedCommand = command
                // The page makes a highlight of the selection; the editor opens on it.
                openEditorOnNextHighlight = true
            }
            is BridgeCommand.AnchorOpened -> {
                viewModelScope.launch(exceptionHandler) {
                    // isFromReader is false here; onAnchorSelected passes its own value for the
                    // same call.
                    downloadsUseCase.markAnchorOpened(command.sourceId, command.anchorId, false)
                }
            }
            is BridgeCommand.BookFinished -> onBookFinished()
            is BridgeCommand.EnterFullscreen -> updateState(
                isToolbarVisible = false,
                isMenuOpen = false,
                isFigureOpen = true,
                overlay = ReaderOverlay(command.content, command.assetBasePath)
            )
            // Debug and Unknown are only logged; every other unlisted command is ignored.
            BridgeCommand.Debug, BridgeCommand.Unknown -> AppLogger.log("Command not handled yet $command")
            else -> Unit
        }
    }

    private suspend fun loadBookContent(
        book: Book,
        userSettings: UserSettings,
        readingSettings: UserSettings
    ) {
        // Unsupported books and books without a primary resource URL return with no state change,
        // so loading stays on.
        if (!isReaderSupported(book)) return
        val readerSettings = bookReaderMapper.toReaderSettings(userSettings, readingSettings)
        val baseUrl = book.primaryResource?.url ?: return
        // Content is allowed only under the book's own folder: base URL plus content id plus "/".
        // For example, base "B/" and id "c1" give "B/c1/".
        val allowedUrls = setOf(baseUrl + book.contentId.value + "/")
        // forceReload is passed to the loader; the result's url and headers become the web
        // content. A null result shows the error state.
        val content = contentLoader.load(viewModelScope, MicroAppId.READER, forceReload, readerSettings, allowedUrls)
        if (content != null) {
            val tableOfContents = book.tableOfContents?.let { bookReaderMapper.toTableOfContents(it) }
            updateState(
                webContent = ReaderWebContent(content.url, content.headers),
                tableOfContents = tableOfContents,
                hasExtension = book.extension != null
            )
        } else {
            updateState(isLoading = false, isError = true)
        }
    }

    private suspend fun syncBookAnchors(userId: String?, sourceId: SourceId?, forceRefresh: Boolean) {
        if (sourceId == null || userId == null) return
        // A second sync is dropped while one is running or anchors are updating. The flag is set
        // before the request and lowered once syncState emits false, or when the sync fails.
        if (isSyncingAnchors.value || isUpdatingAnchors.value) return
        // try/finally resets the flag even when the sync throws or its coroutine is cancelled, so
        // later syncs are not blocked.
        isSyncingAnchors.value = true
        try {
            downloadsUseCase.sync(sourceId, forceRefresh, userId)
            // The sync call only starts the work, so the flag stays set until syncState reports
            // false.
            waitUntilFalseValue(downloadsUseCase.syncState(sourceId))
        } finally {
            isSyncingAnchors.value = false
        }
    }

    /**
     * Sends the same event as trackAnchorSaved would for a highlight, with note length fixed at
     * "0" and the category name taken from the highlight type.
     */
    fun trackHighlightCreated(type: HighlightType) {
        val category = when (type) {
            HighlightType.NORMAL -> "normal"
            HighlightType.PRACTICE -> "practice"
            HighlightType.PRIORITY -> "priority"
            HighlightType.UNCLEAR -> "unclear"
        }
        analyticsTracker.track(
            AnalyticsEvent(
                4,
                13,
                listOf("anchor"),
                mapEvents("note_length" to "0", "category" to category, "type" to "highlight")
            )
        )
    }

    /**
     * A one-to-one mapping; each highlight type has an anchor category of the same name.
     */
    fun toAnchorCategory(type: HighlightType): BookAnchor.Category {
        return when (type) {
            HighlightType.NORMAL -> BookAnchor.Category.NORMAL
            HighlightType.PRACTICE -> BookAnchor.Category.PRACTICE
            HighlightType.PRIORITY -> BookAnchor.Category.PRIORITY
            HighlightType.UNCLEAR -> BookAnchor.Category.UNCLEAR
        }
    }

    private fun loadInitialBookContent(courseCode: CourseCode?) {
        if (courseCode == null) {
            updateState(isLoading = false)
            return
        }
        // A load still running is left alone; loadJob is only replaced once the earlier one has
        // finished.
        if (loadJob?.isActive == true) return
        loadJob?.cancel()
        loadJob = viewModelScope.launch(exceptionHandler) {
            val userSettings = downloadsUseCase.repository.observeSettings().first()
            val readingSettings = downloadsUseCase.repository.observeSettings().first()
            val sourceId = userProfileUseCase.getBook(courseCode)?.sourceId
            val userId = userProfileUseCase.observeUser().first()?.id
            // Anchor sync runs as a child coroutine alongside the book load, so it does not delay
            // the content; it ends if loadJob is cancelled.
            launch { syncBookAnchors(userId, sourceId, false) }
            val loadedBook = userProfileUseCase.getBook(courseCode)
            book = loadedBook
            // readerConfig is requested even when the book is null; it then gets a null URL.
            readerConfig = bookUseCase.getReaderConfig(loadedBook?.secondaryResource?.url)
            isVertical = userSettings.isVertical
            if (loadedBook != null) {
                loadBookContent(loadedBook, userSettings, readingSettings)
                return@launch
            }
            // Reached only when no book was found for the course code: a snackbar error is
            // reported and loading ends.
            sessionUseCase.reportError(SnackbarError.Failure("book_call", ApiError.Unknown))
            updateState(isLoading = false)
        }
    }

    /**
     * Each argument left null keeps its current value, so callers pass only what changes. error
     * and navigationEvent come wrapped in ValueHolder, so ValueHolder(null) can clear them.
     */
    private fun updateState(
        isLoading: Boolean? = null,
        isError: Boolean? = null,
        webContent: ReaderWebContent? = null,
        tableOfContents: TableOfContentsState? = null,
        dialog: ReaderDialog? = null,
        noteEditor: NoteEditorState? = null,
        error: ValueHolder<ReaderError?>? = null,
        isToolbarVisible: Boolean? = null,
        isMenuOpen: Boolean? = null,
        isFigureOpen: Boolean? = null,
        isSettingsOpen: Boolean? = null,
        isAnchorsOpen: Boolean? = null,
        displayOptions: DisplayOptions? = null,
        overlay: ReaderOverlay? = null,
        isNoteEditorVisible: Boolean? = null,
        progress: Double? = null,
        pageCount: Int? = null,
        figure: Figure? = null,
        prompt: ReaderPrompt? = null,
        hasExtension: Boolean? = null,
        navigationEvent: ValueHolder<ReaderNavigationEvent?>? = null,
        isHintVisible: Boolean? = null,
        isFeedbackVisible: Boolean? = null
    ) {
        val currentState = _bookReaderState.value ?: return
        val toolbarVisible = isToolbarVisible ?: currentState.isToolbarVisible
        // When the call has no progress or page count, the values from the last ProgressChanged
        // are used, or 0.0 and 1 if none has arrived. This way every update can rebuild both
        // progress bars.
        val currentProgress = progress ?: progressCommand?.progress ?: 0.0
        val currentPageCount = pageCount ?: progressCommand?.pageCount ?: 1
        // Both bars are rebuilt on every update; the horizontal one gets !isVertical and the
        // vertical one isVertical as its first argument.
        val horizontalProgress = bookReaderMapper.toProgressBar(!isVertical, true, currentProgress, currentPageCount)
        val verticalProgress = bookReaderMapper.toProgressBar(isVertical, false, currentProgress, currentPageCount)
        _bookReaderState.value = currentState.copy(
            isLoading = isLoading ?: currentState.isLoading,
            isError = isError ?: currentState.isError,
            webContent = webContent ?: currentState.webContent,
            tableOfContents = tableOfContents ?: currentState.tableOfContents,
            dialog = dialog ?: currentState.dialog,
            noteEditor = noteEditor ?: currentState.noteEditor,
            error = if (error != null) error.value else currentState.error,
            isToolbarVisible = toolbarVisible,
            isHorizontalControlsVisible = !isVertical && toolbarVisible,
            isMenuOpen = isMenuOpen ?: currentState.isMenuOpen,
            isFigureOpen = isFigureOpen ?: currentState.isFigureOpen,
            isSettingsOpen = isSettingsOpen ?: currentState.isSettingsOpen,
            isAnchorsOpen = isAnchorsOpen ?: currentState.isAnchorsOpen,
            displayOptions = displayOptions ?: currentState.displayOptions,
            overlay = overlay ?: currentState.overlay,
            isNoteEditorVisible = isNoteEditorVisible ?: currentState.isNoteEditorVisible,
            horizontalProgress = horizontalProgress,
            isVerticalControlsVisible = isVertical && toolbarVisible,
            verticalProgress = verticalProgress,
            figure = figure ?: currentState.figure,
            prompt = prompt,
            hasExtension = hasExtension ?: currentState.hasExtension,
            analyticsParams = mapEvents(),
            isHintVisible = isHintVisible ?: currentState.isHintVisible,
            navigationEvent = if (navigationEvent != null) navigationEvent.value else currentState.navigationEvent,
            isFeedbackVisible = isFeedbackVisible ?: currentState.isFeedbackVisible
        )
    }

    /** Suspends until the flow emits false. */
    private suspend fun waitUntilFalseValue(flow: Flow<Boolean>) {
        flow.first { !it }
    }

    /**
     * Every analytics event starts from these four book fields; a missing value is sent as the
     * string "null". The extra pairs are added in order and override base keys of the same name,
     * so mapEvents("source_id" to "x") replaces the source id.
     */
    fun mapEvents(vararg params: Pair<String, String>): Map<String, String> {
        val currentBook = book
        val events = linkedMapOf(
            "course_code" to (bookCourseCode?.value ?: "null"),
            "source_id" to (currentBook?.sourceId?.value ?: "null"),
            "book_name" to (currentBook?.metadata?.title ?: "null"),
            "content_version" to (currentBook?.contentInfo?.version ?: "null")
        )
        for ((key, value) in params) {
            events[key] = value
        }
        return events.toMap()
    }

    fun onHintDismissed() {
        updateState(isHintVisible = false)
    }

    /**
     * Returns null, and does nothing, when no anchor is selected; otherwise it returns Unit.
     * Discarding deletes the anchor in storage, and keeping it confirms the anchor on the page and
     * tracks the save.
     */
    fun onNoteEditorClosed(deleteAnchor: Boolean): Unit? {
        val anchor = selectedAnchor ?: return null
        val anchorId = anchor.anchorId
        if (deleteAnchor) {
            viewModelScope.launch(exceptionHandler) {
                downloadsUseCase.deleteAnchor(anchorId)
            }
        } else {
            bridge.send(BridgeMessage.ConfirmAnchor(anchorId))
            trackAnchorSaved(anchor)
        }
        updateState(noteEditor = null, isNoteEditorVisible = false)
        // Cleared after closing, so a later report of the same highlight is treated as new.
        selectedAnchor = null
        trackEditorEvent(7)
        return Unit
    }

    private suspend fun openAnchor(anchorId: String, sourceId: SourceId?) {
        // Nothing happens without a signed-in user.
        val user = userProfileUseCase.observeUser().first() ?: return
        viewModelScope.launch(exceptionHandler) {
            downloadsUseCase.openAnchor(user.id, anchorId, sourceId)
        }
    }

    /**
     * Hands the stored selection to onSelected once and clears it. A second action before the next
     * selection finds null and is reported to Sentry as an error.
     */
    fun handleTextSelectionAction(action: String, onSelected: (BridgeCommand.TextSelected) -> Unit) {
        val command = lastTextSelectedCommand
        if (command != null) {
            onSelected(command)
            Sentry.addBreadcrumb(
                "Action mode action successfully handled. Set selected text to null.",
                "Text selection investigation"
            )
            lastTextSelectedCommand = null
        } else {
            val message = "Unexpected null lastTextSelectedCommand for book context menu action: $action"
            Sentry.addBreadcrumb(message, "Text selection investigation")
            AppLogger.log(message)
            Sentry.captureMessage(message, SentryLevel.ERROR)
        }
    }

    /**
     * The user id and the loaded book's source id are both required. Any earlier anchor collector
     * is cancelled first, so only one pushes SetAnchors, and every emission from storage is sent
     * to the page.
     */
    private suspend fun observeBookAnchors() {
        val userId = userProfileUseCase.observeUser().first()?.id ?: return
        val sourceId = book?.sourceId ?: return
        anchorsJob?.cancel()
        anchorsJob = viewModelScope.launch(exceptionHandler) {
            downloadsUseCase.observeAnchors(userId, sourceId).collect { anchors ->
                bridge.send(BridgeMessage.SetAnchors(anchors))
            }
        }
    }

    fun onBackClicked() {
        viewModelScope.launch(exceptionHandler) {
            navigation.navigate(NavigationCommand(NavigationCommand.NavigationDestination.BACK))
        }
    }

    fun onAnchorSelected(anchorId: String, isFromReader: Boolean) {
        // Ignored until a book is loaded. The page is told to scroll only when the choice came
        // from outside the reader, because the reader already shows the anchor it reported.
        val sourceId = book?.sourceId ?: return
        updateState(isToolbarVisible = false, isAnchorsOpen = false)
        if (!isFromReader) {
            bridge.send(BridgeMessage.ScrollToAnchor(anchorId))
        }
        viewModelScope.launch(exceptionHandler) {
            downloadsUseCase.markAnchorOpened(sourceId, anchorId, isFromReader)
        }
    }

    fun onFeedbackDismissed() {
        updateState(isFeedbackVisible = false)
    }

    fun onErrorShown() {
        updateState(error = ValueHolder(null))
    }

    fun onNoteEditorActionClicked() {
        // The first click only turns on editing. The next one saves, and only if the text differs
        // from the selected anchor's note, with null taken as "".
        val editor = _bookReaderState.value?.noteEditor ?: return
        if (!editor.isEditing) {
            updateState(noteEditor = editor.copy(isEditing = true))
            return
        }
        val savedNote = selectedAnchor?.note ?: ""
        val note = editor.note
        if (savedNote != note) {
            // Clearing the text turns the note back into a highlight; any text makes it a note.
            // For example, saved "abc" and typed "" gives HIGHLIGHT with a null note.
            val updatedAnchor = if (note.isEmpty()) {
                selectedAnchor?.copy(type = BookAnchor.Type.HIGHLIGHT, note = null)
            } else {
                selectedAnchor?.copy(type = BookAnchor.Type.NOTE, note = note)
            }
            if (updatedAnchor != null) {
                selectedAnchor = updatedAnchor
                saveBookAnchor(updatedAnchor)
                trackAnchorEdited(updatedAnchor)
                // The edited anchor is saved, tracked and sent to the page. The editor then leaves
                // editing mode and is marked clean.
                bridge.send(BridgeMessage.UpdateAnchor(updatedAnchor))
            }
            updateState(noteEditor = editor.copy(isEditing = false, isDirty = false))
        }
    }

    fun onProgressChanged(progress: Double) {
        // Stays null until the first ProgressChanged arrives, so the check below fails and nothing
        // is sent before then.
        progressCommand = progressCommand?.copy(progress = progress)
        updateState(progress = progress)
        viewModelScope.launch(exceptionHandler) {
            // Debounce: each call records its value and waits 300 ms. For example, calls with 0.4
            // and then 0.5 within that time send only ScrollToProgress(0.5), because the first
            // call finds 0.5 stored.
            delay(300L)
            // Only apply if no newer progress arrived in the meantime
            if (progressCommand?.progress == progress) {
                val command = progressCommand
                if (command != null) {
                    updateState(progress = progress)
                    bridge.send(
                        BridgeMessage.ScrollToProgress(
                            progress,
                            isVertical,
                            command.contentHeight,
                            command.viewportHeight,
                            command.pageCount
                        )
                    )
                }
            }
        }
    }

    fun onFeedbackClicked() {
        updateState(isFeedbackVisible = true)
    }

    fun onSettingsClicked() {
        // Toggles the panel, and tracks only the opening, never the closing.
        val isOpen = bookReaderState.value?.isSettingsOpen ?: false
        if (!isOpen) {
            trackPanelOpened(8)
        }
        updateState(isSettingsOpen = !isOpen)
    }

    fun onMenuClicked() {
        // Same toggle as settings; trackPanelOpened turns any value other than 8 into the "menu"
        // event name.
        val isOpen = bookReaderState.value?.isMenuOpen ?: false
        if (!isOpen) {
            trackPanelOpened(4)
        }
        updateState(isMenuOpen = !isOpen)
    }

    fun onDisplayOptionsClicked() {
        // With no display options in the state, the copy is null and updateState keeps the state
        // as it was.
        val isExpanded = bookReaderState.value?.displayOptions?.isExpanded ?: false
        val displayOptions = bookReaderState.value?.displayOptions?.copy(isExpanded = !isExpanded)
        updateState(displayOptions = displayOptions)
    }

    /**
     * Runs a forced sync, then reads the stored anchors and sends them to the page. If a sync is
     * already running, the forced one is skipped and the stored anchors are sent anyway.
     */
    fun onUpdateBookAnchors() {
        viewModelScope.launch(exceptionHandler) {
            val sourceId = book?.sourceId
            val userId = userProfileUseCase.observeUser().first()?.id
            syncBookAnchors(userId, sourceId, true)
            if (sourceId == null || userId == null) return@launch
            val anchors = downloadsUseCase.getAnchors(userId, sourceId)
            bridge.send(BridgeMessage.SetAnchors(anchors))
        }
    }

    /**
     * Tracked with trigger 1 when opening, while closing uses 7 in onNoteEditorClosed.
     */
    fun openNoteEditor(anchor: BookAnchor, startEditing: Boolean, isNewAnchor: Boolean) {
        val noteEditor = bookReaderMapper.toNoteEditor(anchor, isNewAnchor)
        updateState(noteEditor = noteEditor?.copy(isEditing = startEditing), isNoteEditorVisible = true)
        trackEditorEvent(1)
    }

    fun saveBookAnchor(anchor: BookAnchor) {
        // Saving happens in the background, and nothing is saved without a signed-in user.
        viewModelScope.launch(exceptionHandler) {
            val user = userProfileUseCase.observeUser().first()
            if (user != null) {
                downloadsUseCase.saveAnchor(anchor, user.id)
            }
        }
    }

    private fun trackAnchorSaved(anchor: BookAnchor) {
        val params = mapEvents().toMutableMap()
        val eventNames = mutableListOf("anchor")
        // Only highlights and notes are tracked; any other type returns with no event. A note
        // whose anchor the downloads use case marks as unmappable adds a second event name.
        when (anchor.type) {
            BookAnchor.Type.HIGHLIGHT -> params["type"] = "highlight"
            BookAnchor.Type.NOTE -> {
                params["type"] = "note"
                if (downloadsUseCase.isUnmappable(anchor.anchorId)) {
                    eventNames.add("unmappable")
                }
            }
            else -> return
        }
        anchor.category?.let { category ->
            params["category"] = when (category) {
                BookAnchor.Category.NORMAL -> "normal"
                BookAnchor.Category.PRACTICE -> "practice"
                BookAnchor.Category.PRIORITY -> "priority"
                BookAnchor.Category.UNCLEAR -> "unclear"
            }
        }
        // The note length is sent as text, with "0" when there is no note.
        params["note_length"] = (anchor.note?.length ?: 0).toString()
        analyticsTracker.track(AnalyticsEvent(4, 8, eventNames, params))
    }

    private fun trackPanelOpened(panel: Int) {
        analyticsTracker.track(
            AnalyticsEvent(4, 1, listOf(if (panel == 8) "settings" else "menu"), mapEvents())
        )
    }

    private fun trackEditorEvent(trigger: Int) {
        analyticsTracker.track(AnalyticsEvent(4, trigger, listOf("editor"), mapEvents()))
    }

    private fun trackAnchorEdited(anchor: BookAnchor) {
        // No event is sent for an anchor without a category or with a type other than highlight or
        // note.
        val category = anchor.category ?: return
        val type = when (anchor.type) {
            BookAnchor.Type.HIGHLIGHT -> "highlight"
            BookAnchor.Type.NOTE -> "note"
            else -> null
        } ?: return
        val noteLength: Any = anchor.note?.length ?: "0"
        val categoryName = when (category) {
            BookAnchor.Category.NORMAL -> "normal"
            BookAnchor.Category.PRACTICE -> "practice"
            BookAnchor.Category.PRIORITY -> "priority"
            BookAnchor.Category.UNCLEAR -> "unclear"
        }
        analyticsTracker.track(
            AnalyticsEvent(
                4,
                15,
                listOf("anchor"),
                mapEvents("note_length" to noteLength.toString(), "category" to categoryName, "type" to type)
            )
        )
    }

    private fun updateCurrentChapter(anchor: BookAnchor) {
        // Does nothing until a table of contents has been loaded.
        val tableOfContents = _bookReaderState.value?.tableOfContents ?: return
        updateState(tableOfContents = bookReaderMapper.markCurrentChapter(tableOfContents, anchor))
    }

    fun onBookFinished() {
        val currentState = _bookReaderState.value ?: return
        // Writes the state directly instead of using updateState, so only isCompleted changes and
        // prompt and progress bars stay as they were.
        _bookReaderState.value = currentState.copy(isCompleted = true)
    }

    @JavascriptInterface
    override fun postMessage(command: String, payload: String) {
        // The page calls this off the main thread. The work is launched in viewModelScope and the
        // command string is handed to the bridge on the IO dispatcher.
        viewModelScope.launch(exceptionHandler) {
            withContext(dispatcher.io()) {
                bridge.receive(command)
            }
        }
    }

    /** Closes the full-screen detail over the reader. */
    fun onFigureClosed() {
        updateState(isFigureOpen = false)
    }

    /** The note as the user types it in the editor. */
    fun onNoteChanged(note: String) {
        val editor = _bookReaderState.value?.noteEditor ?: return
        // Every keystroke replaces the note in the editor state and marks it dirty; nothing is
        // saved until onNoteEditorActionClicked.
        updateState(noteEditor = editor.copy(note = note, isDirty = true))
    }
}
