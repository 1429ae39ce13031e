/*
 * Holds the domain types for courses: codes, items with a status, book sections, the chosen course
 * and progress changes.
 */
package domain

/** A course code as a route or request argument. */
data class CourseCodeArg(val value: String)

/** A course of one of the user's programs. */
data class CourseItem(val code: CourseCode, val name: String, val status: CourseStatus)

/** Where the user stands in a course, from its progress (a fraction from 0 to 1). */
enum class CourseStatus {
    NOT_STARTED, IN_PROGRESS, COMPLETED;

    companion object {
        /**
         * The status is derived from progress by the order of the checks. For example, 1.0 or 1.3
         * gives COMPLETED, 0.01 gives IN_PROGRESS, and 0, negatives or NaN give NOT_STARTED,
         * because every comparison with NaN is false.
         */
        fun of(progress: Float): CourseStatus = when {
            progress >= 1f -> COMPLETED
            progress > 0f -> IN_PROGRESS
            else -> NOT_STARTED
        }
    }
}

/** A section of a course's book, from its table of contents. */
data class CourseSection(val id: String, val title: String)

/** The course the user is working on. */
data class CourseSelection(val courseCode: CourseCode)

/**
 * A change of a course's progress: the course left the user's courses ([isRemoved]), is part way
 * through ([hasProgress], with [progress] between 0 and 1), or is [isCompleted].
 */
data class ProgressUpdate(val isRemoved: Boolean, val hasProgress: Boolean, val progress: Number, val isCompleted: Boolean)
