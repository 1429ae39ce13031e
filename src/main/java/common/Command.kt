package common

import domain.CourseItem

/** What the user asked the home screen for; the screen pushes it, the home view model acts on it. */
sealed class Command {
    /** The course at [position] of the list was tapped. */
    data class OpenCourseDetails(val course: CourseItem, val position: Int) : Command()

    /** The call to action was tapped: read the active course's book. */
    object OpenBookReader : Command()
}
