/*
 * Starts a fresh course-details load for every emitted value and ignores the value itself.
 */
package org.iu.learn.ui.courseDetails.overview

import kotlinx.coroutines.flow.FlowCollector

class CourseCodeCollector(private val model: OverviewViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        model.loadCourseDetails()
    }
}
