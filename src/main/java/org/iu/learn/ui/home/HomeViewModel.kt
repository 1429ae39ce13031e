/*
 * Holds the home screen state and reacts to the streams started in init. Loading the context hands
 * results to LoadContextCollector, which fills courses and pushes codes into courseCodesFlow. The
 * init collector then observes progress for those codes and keeps courseProgressCacheMap,
 * publishing copies through progress. Most progress updates, and every course selection from
 * SelectedCourseCollector, call setupCallToAction. That method picks the active course from
 * courses, the cache and selectedCourse, reloads its sections when it changes and writes the call
 * to action into uiState. Queued commands drive navigation and analytics, and a session action can
 * restart the context load.
 */
package org.iu.learn.ui.home

import analytics.AnalyticsEvent
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import common.Command
import common.IuBannerViewData
import core.ResourceProvider
import core.BuildConfigWrapper
import common.CommandQueue
import common.ExceptionHandlerProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import domain.CourseCode
import domain.CourseItem
import domain.CourseSection
import domain.CourseSelection
import domain.HomeContext
import domain.ProgressUpdate
import home.CallToAction
import home.HomeTabViewData
import home.HomeUiState
import home.HomeViewDataMapper
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import navigation.NavigationCommand
import navigation.Navigator
import analytics.AnalyticsTracker
import usecase.HomeUseCases
import util.differsFrom
import javax.inject.Inject

@HiltViewModel
class HomeViewModel @Inject constructor(
    internal val homeViewDataMapper: HomeViewDataMapper,
    private val navigation: Navigator,
    private val buildConfigWrapper: BuildConfigWrapper,
    private val resourceProvider: ResourceProvider?,
    private val mutableCommandQueue: CommandQueue<Command>,
    private val analyticsTracker: AnalyticsTracker,
    useCases: HomeUseCases,
    exceptionHandlerProvider: ExceptionHandlerProvider,
) : ViewModel() {
    internal val userProfileUseCase = useCases.userProfileUseCase
    private val courseProgressUseCase = useCases.courseProgressUseCase
    private val homeContextUseCase = useCases.homeContextUseCase
    internal val sessionUseCase = useCases.sessionUseCase
    private val courseSectionsUseCase = useCases.courseSectionsUseCase
    private val bookUpdatesUseCase = useCases.bookUpdatesUseCase
    internal val progressUseCase = useCases.progressUseCase
    /**
     * Read by LoadContextCollector when it maps the home tab.
     */
    internal var isOnboardingComplete = false
    /**
     * Starts with a default state, so updateUiState has a current value to merge into.
     */
    private val _uiState = MutableLiveData(HomeUiState())
    val uiState: LiveData<HomeUiState> = _uiState
    internal var homeContext: HomeContext? = null
    /**
     * Written by LoadContextCollector with only IN_PROGRESS courses; setupCallToAction chooses the
     * active course from this list.
     */
    internal var courses: List<CourseItem> = emptyList()
    private var sections: List<CourseSection> = emptyList()
    private var loadContextJob: Job? = null

    private var loadSectionsJob: Job? = null
    private var activeCourseItem: CourseItem? = null
    internal var selectedCourse: CourseSelection? = null
    /**
     * replay = 1 keeps the latest code list, so a subscriber that starts after an emit still
     * receives it.
     */
    internal val courseCodesFlow = MutableSharedFlow<List<CourseCode>>(replay = 1)
    /**
     * Keyed by course code string; setupCallToAction treats 1.0f as completed and leaves 0.0f out
     * of the in-progress courses.
     */
    private val courseProgressCacheMap = mutableMapOf<String, Float>()
    /**
     * toMap publishes a copy, so later mutation of the cache never changes a value observers
     * already hold.
     */
    private val _progress = MutableLiveData(courseProgressCacheMap.toMap())
    val progress: LiveData<Map<String, Float>> = _progress
    /**
     * The handler is given to every coroutine launched here. On failure it launches a new
     * coroutine in viewModelScope, which runs on the main dispatcher, so the setValue in
     * updateUiState runs on the main thread.
     */
    private val exceptionHandler =
        exceptionHandlerProvider.create { _, throwable ->
            viewModelScope.launch {
                updateUiState(isLoading = false)
            }
        }

    init {
        viewModelScope.launch(exceptionHandler) {
            // collectLatest cancels the progress observation for the previous code list when a new
            // list arrives, so only the latest context's courses are tracked.
            courseCodesFlow.collectLatest { courseCodes ->
                courseProgressUseCase.observeProgress(courseCodes).collect { (courseCode, progressUpdate) ->
                    updateProgress(progressUpdate, courseCode)
                }
            }
        }
        loadContext()
        viewModelScope.launch(exceptionHandler) {
            mutableCommandQueue.commands.collect { command ->
                when (command) {
                    is Command.OpenCourseDetails -> {
                        // The click is tracked before navigating, using the list position carried
                        // by the command; other command types are ignored.
                        trackCourseClick(command.course, command.position)
                        navigateToCourseDetails(command.course.code.value)
                    }

                    is Command.OpenBookReader -> openBookReader()
                    else -> Unit
                }
            }
        }
        viewModelScope.launch(exceptionHandler)
        {
            sessionUseCase.actions.collect { message ->
                if (message == "context_call")
                    loadContext()
            }
        }

        viewModelScope.launch(exceptionHandler) {
            // Filtering by CourseCodeExtractor means re-emissions of the same course code do not
            // trigger setupCallToAction again.
            bookUpdatesUseCase.repository.selectedCourseFlow()
                .distinctUntilChangedBy(CourseCodeExtractor)
                .collect(SelectedCourseCollector(this@HomeViewModel))
        }
    }

    private fun updateProgress(courseProgress: ProgressUpdate, courseCode: CourseCode) {
        // A removed course loses its cache entry, and the smaller map is published.
        if (courseProgress.isRemoved) {
            courseProgressCacheMap.remove(courseCode.value)
            _progress.postValue(courseProgressCacheMap.toMap())
        } else if (courseProgress.hasProgress) {
            val newProgress = courseProgress.progress.toFloat()
            val currentProgress = courseProgressCacheMap[courseCode.value]
            // Publishing and recomputing happen only for a first value or a changed one, which
            // avoids posting identical maps.
            if (currentProgress == null || newProgress.differsFrom(currentProgress)) {
                courseProgressCacheMap[courseCode.value] = newProgress
                _progress.postValue(courseProgressCacheMap.toMap())
                setupCallToAction()
            }
        } else {
            // An update without a progress value marks a completed course as 1.0f and otherwise
            // drops its entry. In both cases the call to action is recomputed.
            if (courseProgress.isCompleted) {
                courseProgressCacheMap[courseCode.value] = 1.0f
            } else {
                courseProgressCacheMap.remove(courseCode.value)
            }
            _progress.postValue(courseProgressCacheMap.toMap())
            setupCallToAction()
        }
    }

    private suspend fun navigateToCourseDetails(courseCode: String) {
        val navigationCommand = NavigationCommand(
            destination = NavigationCommand.NavigationDestination.COURSE_DETAILS,
            params = mapOf(Pair("courseCode", courseCode)),
            isNested = true,
        )
        navigation.navigate(navigationCommand)
    }


    private suspend fun openBookReader() {
        // Does nothing until setupCallToAction has chosen an active course.
        val bookCourseCode = activeCourseItem?.code ?: return
        val navigationCommand = NavigationCommand(
            destination = NavigationCommand.NavigationDestination.BOOK_READER,
            params = mapOf(Pair("bookCourseCode", bookCourseCode.value)),
            isNested = true
        )
        navigation.navigate(navigationCommand)
    }

    private fun trackCourseClick(course: CourseItem, listPosition: Int) {
        val location: List<String> = listOf("course")
        val params = mapOf(
            "course_code" to course.code.value,
            "course_name" to course.name
        )
        analyticsTracker.track(
            AnalyticsEvent(
                1,
                listPosition,
                location,
                params,
            )
        )
    }

    /**
     * Each argument left null keeps the current field, so this method cannot reset a field to
     * null. It returns silently when there is no current state. It uses setValue and must run on
     * the main thread.
     */
    fun updateUiState(
        isLoading: Boolean? = null,
        intent: Intent? = null,
        title: String? = null,
        homeTabViewData: HomeTabViewData? = null,
        iuBannerViewData: IuBannerViewData? = null,
        bookUpdates: HomeUiState.BookUpdates? = null,
        callToAction: CallToAction? = null,
        showHomeTab: Boolean? = null,
        showIuBanner: Boolean? = null,
        showBookUpdates: Boolean? = null
    ) {
        val curState = _uiState.value ?: return
        _uiState.setValue(
            HomeUiState(
                isLoading = isLoading ?: curState.isLoading,
                intent = intent ?: curState.intent,
                title = title ?: curState.title,
                homeTabViewData = homeTabViewData ?: curState.homeTabViewData,
                iuBannerViewData = iuBannerViewData ?: curState.iuBannerViewData,
                bookUpdates = bookUpdates ?: curState.bookUpdates,
                callToAction = callToAction ?: curState.callToAction,
                showHomeTab = showHomeTab ?: curState.showHomeTab,
                showIuBanner = showIuBanner ?: curState.showIuBanner,
                showBookUpdates = showBookUpdates ?: curState.showBookUpdates
            )
        )
    }

    fun loadContext() {
        // Cancelling the previous job leaves only one context collection running. If no user is
        // present, nothing happens and the loading flag stays as it was.
        loadContextJob?.cancel()
        loadContextJob = viewModelScope.launch(exceptionHandler) {
            val user = userProfileUseCase.observeUser().first()
            if (user != null) {
                updateUiState(isLoading = true)
                homeContextUseCase.observeHomeContext(user)
                    .collect(LoadContextCollector(this@HomeViewModel))
            }
        }
    }

    fun refreshBookUpdates() {
        val curUiState = _uiState.value
        // When there are no book updates yet, null is passed on and the state stays unchanged.
        val updatedBookUpdates = curUiState?.bookUpdates?.copy(
            isLoading = false
        )
        updateUiState(
            bookUpdates = updatedBookUpdates
        )
    }

    fun setupCallToAction() {
        // Nothing is computed until a course selection has arrived.
        val course = selectedCourse ?: return
        viewModelScope.launch(exceptionHandler) {
            val inProgressCourses = courses.filter { courseItem ->
                val progress = courseProgressCacheMap[courseItem.code.value]
                // Courses without a cache entry, or at 0.0f or 1.0f, are not in progress.
                progress != null && progress != 1.0f && progress != 0.0f
            }
            val completedCourses = courses.filter { courseItem ->
                val progress = courseProgressCacheMap[courseItem.code.value]
                progress == 1.0f
            }
            // Example: Beta at 0.4, Alpha at 1.0f and Gamma with no entry picks Beta, the only one
            // in progress. If Beta were at 0.0f, the completed course matching the selection would
            // win, else the completed course with the first name. With no in-progress or completed
            // course, the first name among all courses wins. The result is null if courses is
            // empty.
            val activeCourse = when {
                inProgressCourses.isNotEmpty() -> {
                    inProgressCourses.minByOrNull { it.name }
                }

                completedCourses.isNotEmpty() -> {
                    completedCourses.firstOrNull {
                        it.code == course.courseCode
                    } ?: completedCourses.minByOrNull {
                        it.name
                    }
                }

                else -> {
                    courses.minByOrNull { it.name }
                }
            }

            // Bound to the chosen course so the mapper can ask for a saved last position when it
            // needs one.
            val activeCourseProgressStatusProvider: suspend () -> Boolean =
                ActiveCourseProgressProvider(this@HomeViewModel, activeCourse)::invoke
            // Progress is passed only for an in-progress active course, for example 0.4 for Beta;
            // completed or fallback choices pass null.
            val currentProgress = if (inProgressCourses.contains(activeCourse)) {
                courseProgressCacheMap[activeCourse?.code?.value]
            } else {
                null
            }

            val prevActiveCourse = activeCourseItem
            activeCourseItem = activeCourse
            // Sections reload only when the active course code changes. The earlier load is
            // cancelled so a slow result cannot overwrite the newer one.
            if (prevActiveCourse?.code != activeCourse?.code) {
                loadSectionsJob?.cancel()
                activeCourse?.code?.let { courseCode ->
                    loadSectionsJob = viewModelScope.launch(exceptionHandler) {
                        sections = courseSectionsUseCase.loadSections(courseCode)
                    }
                }
            }

            updateUiState(callToAction = homeViewDataMapper.mapCallToAction(
                inProgressCourses,
                completedCourses,
                activeCourse,
                activeCourseProgressStatusProvider,
                currentProgress
            ))
        }
    }
}
