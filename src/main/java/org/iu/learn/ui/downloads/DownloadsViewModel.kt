/*
 * Drives a downloads screen. Three collectors started in init feed course progress, per-item
 * download states and media download responses into private fields, and every change meant to
 * reach the screen ends in updateViewState, which asks the mapper for a fresh DownloadsViewState
 * and publishes it. User actions either change those fields and rebuild the state (back, course
 * click, delete) or edit the published state directly (item toggle, select all). Deletions go to
 * the download store by course title, while media selections are pushed as Enqueue commands on the
 * media command queue.
 */
package org.iu.learn.ui.downloads

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import common.CommandQueue
import core.DispatcherProvider
import common.ExceptionHandlerProvider
import downloads.DownloadsViewDataMapper
import downloads.DownloadsViewState
import downloads.SelectionKey
import network.ApiError
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharedFlow
import ip.MediaResponse
import media.MediaCommand
import media.MediaEvent
import media.MediaItem
import domain.CourseId
import model.CourseItem
import domain.CourseKey
import video.VideoQuality
import model.SnackbarError
import navigation.NavigationCommand
import navigation.Navigator
import rows.DownloadRows
import usecase.DownloadStore
import usecase.DownloadUseCases
import usecase.DownloadsRepository
import usecase.ProgressUseCase
import usecase.UserProfileUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Holds the latest course list from the progress flow and the downloads from the download store.
 * The flags isLoading, isSelectionMode and isEditing, together with those courses, are what
 * updateViewState hands to the mapper.
 */
@HiltViewModel
class DownloadsViewModel @Inject constructor(
    private val navigation: Navigator,
    private val dispatcher: DispatcherProvider,
    private val downloadsViewDataMapper: DownloadsViewDataMapper,
    private val mediaCommandQueue: CommandQueue<MediaCommand>,
    useCases: DownloadUseCases,
    exceptionHandlerProvider: ExceptionHandlerProvider,
    private val repository: DownloadsRepository?,
    mediaResponses: SharedFlow<@JvmSuppressWildcards MediaResponse>,
) : ViewModel() {

    private val downloadStore: DownloadStore = useCases.downloadStore
    private val progressUseCase: ProgressUseCase = useCases.progressUseCase
    private val userProfileUseCase: UserProfileUseCase = useCases.userProfileUseCase

    /**
     * The initial state shows loading even though the isLoading field starts false, so the screen
     * shows loading until the first updateViewState call, which reports false unless a media
     * download has already started.
     */
    private val _viewState = MutableLiveData(DownloadsViewState(isLoading = true, courses = emptyList()))
    private val _downloads = MutableLiveData<Map<SelectionKey, DownloadRows.Section.MediaRow.Item>>(emptyMap())

    val viewState: LiveData<DownloadsViewState> = _viewState
    val downloads: LiveData<Map<SelectionKey, DownloadRows.Section.MediaRow.Item>> = _downloads

    /**
     * These setters only store the value and publish nothing, so each write that should change the
     * screen is followed by an updateViewState call.
     */
    private var courses: List<CourseItem> = emptyList()
        set(value) {
            field = value
        }
    private var isLoading: Boolean = false
        set(value) {
            field = value
        }
    private var isSelectionMode: Boolean = false
        set(value) {
            field = value
        }
    private var selectedCourseId: String? = null
        set(value) {
            field = value
        }
    private var isEditing: Boolean = false
        set(value) {
            field = value
        }

    // Rebuilds the screen and reports the failure as a snackbar error
    val coroutineExceptionHandler = exceptionHandlerProvider.create { _, throwable ->
        run {
            updateViewState(null)

            // Passed as the snackbar message, paired with ApiError.Unknown.
            val message = "org.iu.learn.ui.downloads.DOWNLOADED_BOOKS_ERROR"
            val error = SnackbarError.Failure(message, ApiError.Unknown)
            // show is called from a new coroutine because the handler callback is a plain
            // function; when repository is null, only the rebuild above happens.
            viewModelScope.launch { repository?.show(error) }
        }
    }

    init {
        // Keep the course list and the rows in sync
        viewModelScope.launch(coroutineExceptionHandler) {
            // Each emission replaces the whole course list, so deletes and selections look courses
            // up in the latest list.
            progressUseCase().collect { coursesWithMedia ->
                courses = coursesWithMedia
                updateViewState(null)
            }
        }

        // Mirror the per-item states
        viewModelScope.launch(coroutineExceptionHandler) {
            downloadStore().collect { items -> _downloads.value = items }
        }

        // Loading while media downloads run, as the media downloads report them
        viewModelScope.launch(coroutineExceptionHandler) {
            // The set is local to this collector and counts distinct ids. For example, start a,
            // start b, finish a leaves {b}, so the screen stays loading; finish b empties it. A
            // repeated start of the same id counts once, and finishing an unknown id changes
            // nothing.
            val running = HashSet<String>()
            mediaResponses.collect { response ->
                when (response) {
                    is MediaResponse.DownloadStarted -> running.add(response.id)
                    is MediaResponse.DownloadFinished -> running.remove(response.id)
                }
                // Recomputed on every response, including response types the when ignores.
                isLoading = running.isNotEmpty()
                updateViewState(null)
            }
        }
    }

    fun onBackClicked() {
        // The checks run in priority order: a loading state is dismissed first, then selection
        // mode is left, and only after that does the screen navigate back.
        if (isLoading) {
            // This clears the flag only locally. The next media response recomputes it from the
            // running set, so loading returns if downloads are still running.
            isLoading = false
            updateViewState(null)
        } else if (isSelectionMode && !isEditing) {
            isSelectionMode = false
            updateViewState(null)
        } else {
            // This branch also covers selection mode while editing. The flag is cleared without a
            // rebuild because the screen is being left.
            isSelectionMode = false
            viewModelScope.launch(coroutineExceptionHandler) {
                navigation.navigate(NavigationCommand(NavigationCommand.NavigationDestination.BACK))
            }
        }
    }

    /** Opens a course's downloads for selecting. */
    fun onCourseClicked(courseId: String) {
        // selectedCourseId is kept after selection mode ends and is passed to the mapper on every
        // rebuild.
        selectedCourseId = courseId
        isSelectionMode = true
        updateViewState(null)
    }

    /** Selects or unselects one download of the open course. */
    fun onItemClicked(key: SelectionKey) {
        // With no published state there is nothing to toggle.
        val state = _viewState.value ?: return
        // The toggle flips every item with this key in every section. It lives only in the
        // published state, and a later rebuild hands the mapper the previous courses but not this
        // selection.
        _viewState.value = state.copy(
            selection = state.selection?.let { selection ->
                selection.copy(
                    rows = selection.rows.map { section ->
                        section.copy(items = section.items.map { if (it.key == key) it.copy(isSelected = !it.isSelected) else it })
                    },
                )
            },
        )
    }

    /** Deletes the selected downloads; deleting the book deletes the whole course, so its selection closes. */
    fun deleteSelected() {
        // The keys are read from the state before the coroutine starts. An empty selection deletes
        // nothing, but the state is still rebuilt.
        val keys = _viewState.value?.selection?.rows.orEmpty().flatMap { it.items }.filter { it.isSelected }.map { it.key }
        viewModelScope.launch(coroutineExceptionHandler) {
            handleSelectedItems(keys)
            if (keys.any { it is SelectionKey.Section }) isSelectionMode = false
            updateViewState(null)
        }
    }

    /**
     * Courses are matched by data.id against ids. Their non-null titles are deleted in one call,
     * then each matched feed's audio files that have a HIGH url become one Enqueue command per
     * course.
     */
    private suspend fun queueMediaForIds(ids: ArrayList<CourseKey>) {
        // Delete the books of the given courses
        courses
            .filter { ids.contains(it.data.id) }
            .mapNotNull { it.title }
            .apply {
                // deleteBooks is called once even when no title matched, with an empty list.
                downloadStore.deleteBooks(this)
            }

        // Push the high quality media files of the given courses to the media queue
        courses
            .filter { ids.contains(it.data.id) }
            .mapNotNull { it.feed }
            .forEach { course ->
                course.media
                    .map { mediaFile -> mediaFile.audioFiles.map { it } }
                    .flatten()
                    .mapNotNull { file -> file.urls[VideoQuality.HIGH]?.let { MediaItem(file.name, file.id.id, it) } }
                    .apply { mediaCommandQueue.push(MediaCommand.Enqueue(this)) }
            }
    }

    /**
     * Keys are handled by type: Book keys delete one audio track, and Section keys delete the
     * whole book, both found by comparing courseId to data.id.id. A key whose course is missing or
     * has a null title is skipped.
     */
    private suspend fun handleSelectedItems(selectedList: List<SelectionKey>) {
        selectedList.filterIsInstance<SelectionKey.Book>().forEach { selection ->
            courses
                .find { it.data.id.id == selection.courseId }
                ?.title
                ?.apply { downloadStore.deleteAudioTrack(this, selection.trackId) }
        }

        selectedList.filterIsInstance<SelectionKey.Section>().forEach { selection ->
            courses
                .find { it.data.id.id == selection.courseId }
                ?.title
                ?.apply { downloadStore.deleteBook(this) }
        }

        // Media keys are rebuilt into MediaItems from their own title, mediaId and url, without
        // looking up courses.
        val list = mutableListOf<MediaItem>()
        selectedList.filterIsInstance<SelectionKey.Media>().forEach { selection ->
            list.add(MediaItem(selection.title, selection.mediaId, selection.url))
        }

        // All media keys go out as one Enqueue, and only when there is at least one.
        if (list.isNotEmpty()) {
            mediaCommandQueue.push(MediaCommand.Enqueue(list))
        }
    }

    /**
     * Selects or clears every row the current mode shows. In selection or editing mode these are
     * all items of all sections (a null selection stays null); otherwise they are all course rows.
     */
    fun setAllSelected(value: Boolean) {
        val state = _viewState.value ?: return

        val updatedState = if (isSelectionMode || isEditing) {
            // Sections
            val updatedSelection = state.selection?.let { selection ->
                val updatedSections = selection.rows.map { section ->
                    // Rows
                    val updatedListItems = section.items.map { listItem ->
                        when (value) {
                            true -> listItem.copy(isSelected = true)
                            else -> listItem.copy(isSelected = false)
                        }
                    }

                    when(value) {
                        true -> section.copy(items = updatedListItems)
                        else -> section.copy(items = updatedListItems)
                    }
                }
                when (value) {
                    true -> selection.copy(rows = updatedSections)
                    else -> selection.copy(rows = updatedSections)
                }
            }

            // Common
            when (value) {
                true -> state.copy(selection = updatedSelection)
                else -> state.copy(selection = updatedSelection)
            }
        } else {
            // Courses
            val updatedCourses = state.courses.map { listItem ->
                when (value) {
                    true -> listItem.copy(isSelected = true)
                    else -> listItem.copy(isSelected = false)
                }
            }
            when (value) {
                true -> state.copy(courses = updatedCourses)
                else -> state.copy(courses = updatedCourses)
            }
        }

        // Like onItemClicked, this changes only the published state, not the fields the mapper
        // reads.
        _viewState.value = updatedState
    }

    // Maps the current courses and flags into a new view state
    private fun updateViewState(event: MediaEvent?) {
        // The previous state's courses are passed along with the current fields, and
        // selectedCourseId is wrapped in a CourseId when it is set.
        val state = downloadsViewDataMapper.map(courses, isLoading, isSelectionMode, _viewState.value?.courses, selectedCourseId?.run { CourseId(this) }, event)
        _viewState.value = state
    }
}
