/*
 * Keeps the assessment menu for a book reader screen in LiveData. Init starts separate collectors:
 * user changes and book progress updates both lead into refreshAssessments, which needs both a
 * username and a mapped assessment set before it starts a detail load. Only the latest detail load
 * runs, and each of its emissions becomes a menu merged into the current view data. Selecting or
 * leaving a quiz changes only the state part and keeps the menu.
 */
package org.iu.learn.ui.bookreader

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import eo.AssessmentSet
import domain.CourseCode
import eo.BookInfo
import usecase.UseCases
import jo.AssessmentMenuViewData
import jo.AssessmentsMapper
import jo.MenuStateData
import readerapi.BookApiAdapterRegistry
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import common.ExceptionHandlerProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel class AssessmentsViewModel @Inject constructor(
    private val assessmentsMapper: AssessmentsMapper,
    bookApiAdapterRegistry: BookApiAdapterRegistry,
    savedStateHandle: SavedStateHandle,
    useCases: UseCases,
    exceptionHandlerProvider: ExceptionHandlerProvider
) : ViewModel() {
    private lateinit var bookInfo: BookInfo
    private var assessmentSet: AssessmentSet? = null
    private var loadJob: Job? = null
    private var isLoading = false
    private val exceptionHandler = exceptionHandlerProvider.create(null)
    private val bookApiAdapter = bookApiAdapterRegistry.createBridge()
    private val userUseCase = useCases.userProfileUseCase
    private val assessmentUseCase = useCases.provideAssessmentUseCase()
    private val progressUseCase = useCases.progressUseCase()
    /**
     * Null when the saved state lacks the key, and then no book info load is launched.
     */
    private val bookCourse = savedStateHandle.get<String>("bookCourseCode")?.let { CourseCode(it) }
    /**
     * Starts non-null so that updateMenuState, which skips a null value, has a current menu and
     * state to merge into.
     */
    private val mutableMenuState: MutableLiveData<AssessmentMenuViewData> =
        MutableLiveData(AssessmentMenuViewData())
    val menuState: LiveData<AssessmentMenuViewData> = mutableMenuState

    init {
        viewModelScope.launch(exceptionHandler) {
            loadUser()
        }
        if (bookCourse != null) {
            viewModelScope.launch(exceptionHandler) {
                loadBookCourse(bookCourse)
            }
        }
        viewModelScope.launch(exceptionHandler) {
            loadAssessments()
        }
    }

    private suspend fun loadUser() {
        // Each user emission re-runs the refresh, so a login or a change of user restarts detail
        // loading.
        userUseCase.observeUser().collect {
            refreshAssessments()
        }
    }

    private suspend fun loadBookCourse(bookCourse: CourseCode) {
        bookInfo = bookApiAdapter.provideBookInfo(bookCourse)
    }

    private suspend fun loadAssessments() {
        progressUseCase.provideBookProgress().collect {
            // Replaces the whole set on each progress emission before refreshing, so the refresh
            // sees the newest items.
            assessmentSet = assessmentsMapper.toAssessmentSet(it)
            refreshAssessments()
        }
    }

    private suspend fun loadAssessmentDetails(username: String, assessments: Map<String, AssessmentSet.Item>) {
        isLoading = true
        assessmentUseCase.provideAssessmentDetails(username, assessments)
            .collect {
                updateMenuState(menu = assessmentsMapper.toMenu(it))
            }
        isLoading = false
    }

    // Restarts the detail loading for the current user and the known assessments, keyed by id.
    private suspend fun refreshAssessments() {
        userUseCase.observeUser().first()?.username?.let { username ->
            assessmentSet?.let { assessmentSet ->
                val storedAssessments: MutableMap<String, AssessmentSet.Item> = mutableMapOf()
                // Items that share an id collapse to the last one in list order.
                assessmentSet.items.forEach { item ->
                    storedAssessments[item.id] = item
                }
                // Cancelling first leaves only one detail collector writing the menu, so results
                // for an older user or set cannot overwrite newer ones.
                loadJob?.cancel()
                loadJob = viewModelScope.launch(exceptionHandler) {
                    loadAssessmentDetails(username, storedAssessments)
                }
            }
        }
    }

    private fun updateMenuState(
        menu: AssessmentMenuViewData.Menu? = null,
        state: MenuStateData? = null
    ) {
        // Null arguments keep the current parts, so updateMenuState(menu = m) yields (m,
        // current.state).
        mutableMenuState.value?.let { current ->
            mutableMenuState.value = AssessmentMenuViewData(
                menu ?: current.menu,
                state ?: current.state
            )
        }
    }

    /**
     * Counts selections for the ViewModel's lifetime and is never reset, so leaving a quiz reports
     * the same count.
     */
    private var attempts = 0

    /** Opens [quiz] where the menu is. */
    fun onQuizSelected(quiz: AssessmentMenuViewData.Menu.Item) {
        attempts++
        updateMenuState(state = MenuStateData(quiz, attempts))
    }

    /** Back from the open quiz to the menu. */
    fun onQuizLeft() {
        updateMenuState(state = MenuStateData(null, attempts))
    }
}
