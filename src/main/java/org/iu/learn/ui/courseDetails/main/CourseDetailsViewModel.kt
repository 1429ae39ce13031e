/*
 * Loads one course's details for a course details screen and exposes them as LiveData state. The
 * course code comes from saved state under "courseCode". Without it the state records an error.
 * Otherwise loading is shown, the use case runs in viewModelScope, and its result fills the tabs
 * and course name. Failures from the use case reach the exception handler, which reports them
 * through handleError, and every state change copies the current state through updateState.
 */
package org.iu.learn.ui.courseDetails.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import domain.CourseCode
import coursedetails.CourseDetailsState
import coursedetails.CourseDetailsTab
import dagger.hilt.android.lifecycle.HiltViewModel
import common.ExceptionHandlerProvider
import logging.AppLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import navigation.Navigator
import usecase.CourseUseCases
import usecase.GetCourseDetailUseCase
import javax.inject.Inject

@HiltViewModel
class CourseDetailsViewModel @Inject constructor(
    navigation: Navigator,
    useCases: CourseUseCases,
    savedStateHandle: SavedStateHandle,
    exceptionHandlerProvider: ExceptionHandlerProvider,
) : ViewModel() {
    /**
     * Assigned in init, since they are derived from the constructor parameters.
     */
    private val exceptionHandler: CoroutineContext
    private val navigation: Navigator
    private val courseCode: CourseCode?
    private val courseDetailUseCase: GetCourseDetailUseCase
    private val state = MutableLiveData(CourseDetailsState())
    val uiState: MutableLiveData<CourseDetailsState> = state

    init {
        this.navigation = navigation
        // Null when the key is missing, which leads to the error branch below.
        courseCode = savedStateHandle.get<String>("courseCode")?.let { CourseCode(it) }
        this.courseDetailUseCase = useCases.getCourseDetail()

        // Built before the launch below, so any failure in loading the details becomes an error in
        // the state.
        exceptionHandler = exceptionHandlerProvider.create { _, throwable ->
            handleError("Exception handled: ${throwable.localizedMessage}", false)
        }
        if (courseCode == null) {
            handleError("Unexpected courseCode null", false)
        } else {
            updateState { copy(isLoading = true) }
            val retrieveCourseDetail: suspend () -> Unit = {
                val details = courseDetailUseCase(courseCode)
                updateState { copy(isLoading = false, tabs = CourseDetailsTab.of(details), courseName = details.title) }
            }
            // On success loading ends and the tabs and course name come from the details; on a
            // thrown failure the handler sets the error instead.
            viewModelScope.launch(exceptionHandler) { retrieveCourseDetail() }
        }
    }

    /**
     * With showLoading true only the overview tab is shown, titled with the course code, and no
     * error is set; the calls here pass false, which stores and logs the message.
     */
    private fun handleError(message: String, showLoading: Boolean) {
        // Empty when the course code is missing; it is only read in the true branch.
        val courseName = courseCode?.value ?: ""
        if (showLoading) {
            updateState { copy(isLoading = false, tabs = listOf(CourseDetailsTab.OVERVIEW), courseName = courseName) }
        } else {
            updateState { copy(isLoading = false, error = message) }
            AppLogger.log(message)
        }
    }

    private fun updateState(onNewState: CourseDetailsState.() -> CourseDetailsState) {
        // A null current value drops the update, but the state starts non-null from
        // CourseDetailsState().
        val newState = state.value?.let { onNewState(it) } ?: return
        state.value = newState
    }
}
