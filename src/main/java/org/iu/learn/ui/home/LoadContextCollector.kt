/*
 * Applies each home context result to HomeViewModel. On success it stores the context, keeps only
 * IN_PROGRESS courses, maps the home tab, clears loading and emits the course codes. On an error
 * before any context exists, it reports a failure keyed "context_call" and clears loading.
 */
package org.iu.learn.ui.home

import domain.CourseStatus
import domain.HomeContext
import model.SnackbarError
import kotlinx.coroutines.flow.FlowCollector
import resource.Resource
import resource.ResourceState

class LoadContextCollector(
    private val model: HomeViewModel,
) : FlowCollector<Resource<HomeContext>> {
    override suspend fun emit(value: Resource<HomeContext>) {
        val state = value.state
        if (state is ResourceState.Success) {
            model.homeContext = state.data
            model.courses =
                model.homeContext?.groups
                    ?.flatMap {
                        it.courses
                    }?.filter {
                        it.status == CourseStatus.IN_PROGRESS
                    }.orEmpty()
            val homeTabViewData = model.homeViewDataMapper.mapHomeTab(model.homeContext, model.isOnboardingComplete)
            model.updateUiState(
                isLoading = false,
                homeTabViewData = homeTabViewData
            )

            // Codes come from every course in every group regardless of status, so progress is
            // observed for more courses than model.courses holds.
            val courseCodeList = model.homeContext?.groups
                ?.flatMap {
                    it.courses
                }?.map {
                    it.code
                }.orEmpty()
            model.courseCodesFlow.emit(courseCodeList)
        }

        // Errors after a successful load are ignored, and the last context stays shown.
        if (state is ResourceState.Error && model.homeContext == null) {
            val snackbarError = SnackbarError.Failure("context_call", state.error)
            model.sessionUseCase.reportError(snackbarError)
            model.updateUiState(isLoading = false)
        }
    }
}
