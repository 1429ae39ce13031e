/*
 * Builds the home tab's program list and the read-book offer from course data.
 */
package home

import domain.CourseItem
import domain.HomeContext
import javax.inject.Inject

class HomeViewDataMapper @Inject constructor() {
    /** The programs and courses in the context's order; no context gives an empty list. The app has no onboarding yet. */
    fun mapHomeTab(homeContext: HomeContext?, isOnboardingComplete: Boolean): HomeTabViewData {
        // Incremented inside nested maps, which run eagerly and in order, so numbering follows the
        // context's order.
        var position = 0
        return HomeTabViewData(
            homeContext?.groups.orEmpty().map { group ->
                HomeTabViewData.Program(group.name, group.degree, group.courses.map { HomeTabViewData.Course(it, position++) })
            }
        )
    }

    /**
     * Offers to read the active course's book again when it is completed, to continue where the user
     * left off when it is in progress and has a last reading position, and otherwise to start it.
     * The last position is looked up only for a course in progress.
     */
    suspend fun mapCallToAction(
        inProgressCourses: List<CourseItem>,
        completedCourses: List<CourseItem>,
        activeCourse: CourseItem?,
        hasLastPosition: suspend () -> Boolean,
        progress: Float?,
    ): CallToAction {
        activeCourse ?: return CallToAction.None
        val action = when {
            // Completed is checked first, so a course listed as both completed and in progress
            // gets READ_AGAIN; "in" relies on CourseItem equality of code, name and status.
            activeCourse in completedCourses -> CallToAction.Action.READ_AGAIN
            // A course in progress without a last position falls through to START.
            activeCourse in inProgressCourses && hasLastPosition() -> CallToAction.Action.CONTINUE
            else -> CallToAction.Action.START
        }
        // progress is passed on unchanged, so the caller decides when it is null.
        return CallToAction.ReadBook(activeCourse.name, action, progress)
    }
}
