/*
 * Stores each emitted course selection in HomeViewModel, then recomputes its call to action.
 */
package org.iu.learn.ui.home

import domain.CourseSelection
import kotlinx.coroutines.flow.FlowCollector

class SelectedCourseCollector(
    private val model: HomeViewModel,
) : FlowCollector<CourseSelection> {
    override suspend fun emit(value: CourseSelection) {
        model.selectedCourse = value
        model.setupCallToAction()
    }
}
