/*
 * Holds the course details screen's state and builds its tab list from the stored details.
 */
package coursedetails

import org.iu.learn.data.local.model.CourseDetailsLocalData

/** The course details screen: loading, the course's name and tabs, or the error that stopped loading. */
data class CourseDetailsState(
    val isLoading: Boolean = false,
    val tabs: List<CourseDetailsTab> = emptyList(),
    val courseName: String = "",
    val error: String? = null,
)

/** The tabs of a course: the overview always, learning and videos when the course has a book or videos. */
enum class CourseDetailsTab {
    /**
     * The order of declaration is the order of the tabs.
     */
    OVERVIEW, LEARN, VIDEOS;

    companion object {
        /**
         * listOfNotNull drops each tab whose count is zero: a course with books but no videos gets
         * OVERVIEW and LEARN.
         */
        fun of(details: CourseDetailsLocalData): List<CourseDetailsTab> = listOfNotNull(
            OVERVIEW,
            LEARN.takeIf { details.bookCount > 0 },
            VIDEOS.takeIf { details.videoCount > 0 },
        )
    }
}
