/*
 * Holds the course overview screen state in LiveData, which updateUiState changes field by field.
 * On creation the view model starts a course-details load, and CourseDetailsCollector publishes
 * each successful result into refreshEmitter. Each emission of the session use case's actions flow
 * starts another load through CourseCodeCollector. A separate coroutine combines refreshEmitter
 * with repository, progress and resource flows to rebuild the sections. All coroutines run in
 * viewModelScope with a handler that turns an uncaught exception into a message and ends loading.
 */
package org.iu.learn.ui.courseDetails.overview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import common.ExceptionHandlerProvider
import domain.CourseCode
import domain.CourseSection
import domain.CourseDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import overview.OverviewSections
import overview.OverviewUiState
import overview.OverviewViewDataMapper
import usecase.CourseLoader
import usecase.CourseRepository
import usecase.CurrentCourseSource
import usecase.SessionUseCase
import usecase.ProgressStore
import usecase.ResourceStore
import usecase.UseCases
import javax.inject.Inject

@HiltViewModel
class OverviewViewModel @Inject constructor(
    private val overviewViewDataMapper: OverviewViewDataMapper,
    useCases: UseCases,
    savedStateHandle: SavedStateHandle,
    exceptionHandlerProvider: ExceptionHandlerProvider
) : ViewModel() {
    /**
     * Null when the saved state has no "courseCode" entry. In that case loadCourseDetails only
     * sets a message, and the combining coroutine in init returns before subscribing to anything.
     */
    private val courseCode: CourseCode? = savedStateHandle.get<String>("courseCode")?.let { CourseCode(it) }
    /**
     * Replay of 1 lets the combine below receive course details emitted before it subscribed, and keeps
     * replayCache non-empty after the first successful load.
     */
    val refreshEmitter: MutableSharedFlow<CourseDetails> = MutableSharedFlow(1)

    private val courseRepository: CourseRepository = useCases.courseRepository
    private val courseLoader: CourseLoader = useCases.courseLoader
    val errorReporter: SessionUseCase = useCases.sessionUseCase
    private val currentCourseSource: CurrentCourseSource = useCases.currentCourseSource
    private val progressStore: ProgressStore = useCases.progressStore
    private val resourceStore: ResourceStore = useCases.resourceStore

    /**
     * Any exception that escapes a coroutine started through launch below ends up here, so the
     * screen stops loading instead of the app crashing.
     */
    private val exceptionHandler = exceptionHandlerProvider.create { _, throwable ->
        val errorMessage = "Exception handled: ${throwable.localizedMessage}"

        updateUiState(
            loading = false,
            message = errorMessage
        )
    }

    var sections: List<CourseSection>? = null

    private val mutableUiState: MutableLiveData<OverviewUiState> = MutableLiveData(OverviewUiState())

    val uiState: MutableLiveData<OverviewUiState> = mutableUiState

    fun updateUiState(
        loading: Boolean? = null,
        message: String? = null,
        showErrorState: Boolean? = null,
        refreshing: Boolean? = null,
        sections: OverviewSections? = null,
        overviewRequested: Boolean? = null
    ) {
        // A null argument keeps the current field, so updateUiState(loading = false) leaves the
        // message and sections as they were. This also means no field can be reset to null here.
        // If the LiveData holds no value, nothing is updated.
        val newUiState = mutableUiState.value?.let { uiState ->
            OverviewUiState(
                loading = loading ?: uiState.loading,
                message = message ?: uiState.message,
                showErrorState = showErrorState ?: uiState.showErrorState,
                refreshing = refreshing ?: uiState.refreshing,
                sections = sections ?: uiState.sections,
                overviewRequested = overviewRequested ?: uiState.overviewRequested
            )
        } ?: return

        // The LiveData value setter must run on the main thread, and viewModelScope's default
        // dispatcher is the main one.
        mutableUiState.value = newUiState
    }

    init {
        loadCourseDetails()

        launch {
            errorReporter.actions.collect(CourseCodeCollector(this@OverviewViewModel))
        }

        launch {
            // Only the first current-course value is read, so a later course change does not
            // restart this pipeline.
            val courseCode = currentCourseSource.flow().first()?.code

            courseCode ?: return@launch
            val overviewCourseCode = this@OverviewViewModel.courseCode ?: return@launch

            progressStore.update(courseCode)

            // Every response maps to Unit, and because Unit always equals Unit,
            // distinctUntilChanged passes only the first one. refreshEvents therefore just holds
            // back the combine until the repository has emitted once. combine emits only after all
            // five sources have emitted at least once.
            val courseLoadingEvents = courseRepository.details(overviewCourseCode)
                .map {}

            val refreshEvents = courseLoadingEvents
                .distinctUntilChanged()

            val progressEvents = progressStore.sections(courseCode)

            val resourceRemovalEvents = resourceStore.load(courseCode)

            resourceStore.save(courseCode)

            // Rebuilds the overview whenever one of its sources changes
            combine(
                refreshEmitter,
                refreshEvents,
                progressEvents,
                progressStore.state,
                resourceRemovalEvents
            ) { courseDetails, _, courseSections, progress, _ ->
                overviewViewDataMapper.convert(courseDetails, courseSections, progress)
            }.collect { updateUiState(sections = it) }
        }
    }

    /**
     * Every coroutine in this class is started here so that it shares the exception handler.
     */
    private fun launch(
        block: suspend CoroutineScope.() -> Unit
    ) {
        viewModelScope.launch(exceptionHandler) { block() }
    }

    fun loadCourseDetails() {
        if (courseCode == null) {
            updateUiState(
                loading = false,
                message = "No course code found",
            )

            return
        }

        // Loading stays true until CourseDetailsCollector or the exception handler clears it.
        updateUiState(
            loading = true
        )

        launch {
            courseLoader.load(courseCode).collect(CourseDetailsCollector(this@OverviewViewModel))
        }
    }
}
