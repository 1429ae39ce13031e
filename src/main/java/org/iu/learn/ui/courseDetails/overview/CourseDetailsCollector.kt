package org.iu.learn.ui.courseDetails.overview

import model.SnackbarError
import domain.CourseDetails
import kotlinx.coroutines.flow.FlowCollector
import network.ApiError
import network.Response
import network.Result

internal class CourseDetailsCollector(private val model: OverviewViewModel): FlowCollector<Response<CourseDetails>> {
    override suspend fun emit(value: Response<CourseDetails>) {
        // Course details with count 0 count as empty and show the error state.
        if (value.value is Result.Success) {
            val courseDetails = value.value.value

            if (courseDetails.count > 0) {
                // The course details are published before loading is cleared.
                model.refreshEmitter.emit(courseDetails)

                model.updateUiState(
                    loading = false
                )
            } else {
                model.updateUiState(
                    loading = false,
                    showErrorState = true
                )
            }
        }

        if (value.value is Result.Error) {
            val error: ApiError = value.value.error

            // A missing course shows the error state instead of a snackbar.
            if ((error is ApiError.HttpError && error.code == 404) || error is ApiError.NotFound) {
                model.updateUiState(
                    loading = false,
                    showErrorState = true
                )

            } else if (model.refreshEmitter.replayCache.isEmpty()) {
                // Reported only if no course details were ever loaded. Otherwise the error only ends loading,
                // and the overview loaded before stays.
                model.errorReporter.reportError(SnackbarError.Failure("content_call", error))

                model.updateUiState(
                    loading = false,
                    message = "Could not load error"
                )
            } else {
                model.updateUiState(loading = false)
            }
        }
    }
}
