/*
 * Drives a course's learn screen: it loads sections and learn items into one LiveData state,
 * tracks whether the course's book is downloaded, and routes clicks to the book reader, the listen
 * screen or a download. The course code comes from saved state under "courseCode". At creation,
 * init starts three coroutines: content loading, media state observation and resetting the warning
 * flag. Every coroutine goes through launch, so any uncaught failure hides content and sets the
 * error flag. Until the book flow first emits, isBookDownloaded stays null, so title clicks warn
 * and the book button starts a download.
 */
package org.iu.learn.ui.courseDetails.learn

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydero.R
import domain.CourseId
import domain.CourseKey
import domain.DownloadCommand
import model.SnackbarError
import common.ExceptionHandlerProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import navigation.NavigationCommand
import navigation.NavigationCommand.NavigationDestination
import navigation.Navigator
import media.MediaPlayerState
import presentation.LearnActions
import presentation.LearnUiState
import presentation.LearnUiState.LearnContent
import presentation.LearnViewDataMapper
import presentation.MediaState
import usecase.LearnUseCase
import usecase.MediaUseCase
import usecase.NetworkStatusUseCase
import usecase.SessionUseCase
import usecase.UseCases
import usecase.UserProfileUseCase
import javax.inject.Inject

@HiltViewModel
class LearnViewModel @Inject constructor(
    learnViewDataMapper: LearnViewDataMapper,
    private val navigation: Navigator,
    mediaPlayerStateSharedFlow: SharedFlow<MediaPlayerState>,
    savedStateHandle: SavedStateHandle,
    exceptionHandlerProvider: ExceptionHandlerProvider,
    useCases: UseCases
) : ViewModel(), LearnActions {

    /**
     * Runs the block in viewModelScope with exceptionHandler, so the coroutine is cancelled when
     * the ViewModel is cleared and any uncaught exception ends in the error state.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch(exceptionHandler, block = block)
    }

    /**
     * The reader opens only when the book is known to be downloaded. Otherwise the snackbar is
     * shown once, and not again until warningCleared resets the flag.
     */
    override fun onSectionTitleClicked(cycleId: String) {
        courseId ?: return
        launch {
            if (isBookDownloaded == true) {
                openBookReader(cycleId)
            } else if (!warningShown) {
                sessionUseCase.reportError(
                    SnackbarError.Message(
                        key = "book_not_downloaded_warning",
                        resId = R.string.courseDetails_learn_scriptNotDownloaded_message
                    )
                )
                // Stops repeated taps from stacking identical snackbars.
                warningShown = true
            }
        }
    }

    /**
     * Only the keys that have values are passed; a null cycleId opens the reader without a
     * cycle.
     */
    private suspend fun openBookReader(cycleId: String?) {
        // For example, course "C1" and cycle "7" give {bookCourseCode=C1, bookCycleId=7}, while a
        // null cycle gives only {bookCourseCode=C1}.
        val bookReaderParams = buildMap {
            courseId?.let { put("bookCourseCode", it.id) }
            cycleId?.let { put("bookCycleId", it) }
        }


        navigation.navigate(
            NavigationCommand(
                destination = NavigationDestination.BOOK_READER,
                params = bookReaderParams,
                isNested = true
            )
        )
    }

    /**
     * The media id is passed to the listen screen under the "cycleId" key.
     */
    override fun onAudioItemClicked(mediaId: String) {
        val courseCode = courseId?.id ?: return
        launch {
            navigation.navigate(
                NavigationCommand(
                    destination = NavigationDestination.LISTEN,
                    params = mapOf(
                        "listenCourseCode" to courseCode,
                        "cycleId" to mediaId
                    ),
                    isNested = true
                )
            )
        }
    }

    /**
     * A downloaded book opens the reader with no cycle. Otherwise a download command is enqueued
     * first and the course's download is then toggled, in that order.
     */
    override fun onBookActionButtonClicked() {
        courseId ?: return
        launch {
            if (isBookDownloaded == true) {
                openBookReader(null)
            } else {
                // courseId smart-casts here because it is a private val checked non-null above.
                val courseKey = CourseKey(courseId.id)
                // Reads only the current download state, taken from the first emission at click
                // time.
                val isDownloaded = downloads.downloadState().first().isDownloaded
                listen.enqueue(
                    DownloadCommand(
                        courseId = courseId,
                        courseKey = courseKey,
                        isDownloaded = isDownloaded
                    )
                )
                downloads.toggle(courseId)
            }
        }
    }

    /**
     * Null means the book flow has not emitted yet. It is set on each emission of the combined
     * content flow.
     */
    var isBookDownloaded: Boolean? = null
    var warningShown: Boolean = false

    private val viewDataMapper: LearnViewDataMapper = learnViewDataMapper
    private val mediaPlayerStateFlow: SharedFlow<MediaPlayerState> = mediaPlayerStateSharedFlow
    /**
     * Stays null when saved state lacks "courseCode". Every click handler then returns early, and
     * loadLearnContent shows the error state.
     */
    private val courseId: CourseId? =
        savedStateHandle.get<String>("courseCode")?.let { CourseId(it) }
    private val learnUseCase: LearnUseCase = useCases.learn
    private val mediaUseCase: MediaUseCase = useCases.media
    private val userProfileUseCase: UserProfileUseCase = useCases.userProfileUseCase
    private val downloads = useCases.downloadsUseCase
    private val sessionUseCase: SessionUseCase = useCases.sessionUseCase
    private val networkStatusUseCase: NetworkStatusUseCase = useCases.networkStatusUseCase
    private val listen = useCases.listen

    /**
     * Must be declared before init, because initializers run in declaration order and the init
     * coroutines use it.
     */
    private val exceptionHandler: CoroutineExceptionHandler =
        exceptionHandlerProvider.create { _, _ ->
            updateState(
                isContentVisible = false,
                isError = true
            )
        }

    /**
     * Combined into the media state flow, so each new value it holds triggers a recompute.
     */
    private val loadingState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val uiState = MutableLiveData(LearnUiState())
    val uiStateView: LiveData<LearnUiState> = uiState
    /**
     * Null arguments keep the current values, so a call such as updateState(content = c) leaves
     * the loading, error and visibility flags as they were. A field cannot be cleared to null this
     * way.
     */
    private fun updateState(
        isContentVisible: Boolean? = null,
        isLoading: Boolean? = null,
        isError: Boolean? = null,
        content: LearnContent? = null,
        mediaState: MediaState? = null
    ) {
        // Never returns in practice, because uiState starts with a LearnUiState().
        val currentState = uiState.value ?: return
        uiState.value = currentState.copy(
            isLoading = isLoading ?: currentState.isLoading,
            isError = isError ?: currentState.isError,
            isContentVisible = isContentVisible ?: currentState.isContentVisible,
            content = content ?: currentState.content,
            mediaState = mediaState ?: currentState.mediaState
        )
    }

    /**
     * Must come after the property declarations, because these coroutines use exceptionHandler,
     * uiState and the use cases.
     */
    init {
        launch { loadLearnContent() }
        launch { observeMediaState() }

        // Lets the not-downloaded warning appear again after the session clears it.
        launch { sessionUseCase.warningCleared.collect { warningShown = false } }
    }

    /**
     * The user id comes from the first user emission only. Content is shown before sync, so a
     * failed sync still ends in the error state through the handler.
     */
    private suspend fun loadLearnContent() {
        val userId = userProfileUseCase.observeUser().first()?.id
        val courseCode = courseId
        if (courseCode == null || userId == null) {
            updateState(isContentVisible = false, isError = true)
            return
        }
        updateState(isContentVisible = true)
        learnUseCase.sync(courseCode)
        val sections = learnUseCase.sectionsFlow()
        val book = mediaUseCase.bookFlow(userId, CourseKey(courseCode.id))
        val learnItems = learnUseCase.learnItems(courseCode)

        // Emits only after all four flows have emitted once, then on any later emission. The
        // mapping uses only sections and learn items; the book is used just for its downloaded
        // flag.
        combine(
            sections,
            book,
            mediaPlayerStateFlow,
            learnItems
        ) { sections, book, mediaState, learnItems ->
            isBookDownloaded = book.isDownloaded
            viewDataMapper.map(sections, learnItems)
        }.collect { content ->
            updateState(content = content)
        }
    }

    /**
     * Returns silently when the course or user is missing. The media state comes from the first
     * learn item, and an empty list passes null, which keeps the previous media state.
     */
    private suspend fun observeMediaState() {
        val courseCode = courseId ?: return
        val userId = userProfileUseCase.observeUser().first()?.id
        if (userId != null) {
            combine(
                networkStatusUseCase.state,
                learnUseCase.learnItems(courseCode),
                loadingState
            ) { networkState, learnItems, loadingState ->
                learnItems
            }.collect { learnItems ->
                updateState(mediaState = learnItems.firstOrNull()?.let { first -> MediaState(first) })
            }
        }
    }


}
