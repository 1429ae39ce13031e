/*
 * Holds the course overview tab's UI state and builds what the tab shows from the course details,
 * the book's sections and the user's progress.
 */
package overview

import com.sydero.R
import common.TitleText
import domain.CourseSection
import domain.CourseDetails
import javax.inject.Inject

/** The course overview tab. */
data class OverviewUiState(
    val loading: Boolean = false,
    val message: String? = null,
    val showErrorState: Boolean = false,
    val refreshing: Boolean = false,
    val sections: OverviewSections? = null,
    val overviewRequested: Boolean = false,
)

/** What the overview shows of a course. */
data class OverviewSections(
    val learningObjectives: List<String>,
    val moduleDirector: ModuleDirector?,
    val tableOfContents: List<String>,
    val counts: List<TitleText>,
    val progress: Float?,
) {
    data class ModuleDirector(val name: String, val description: String?)
}

class OverviewViewDataMapper @Inject constructor() {
    /**
     * The course's objectives (one a line in the details), its module director when named, the
     * titles of its book's sections, the counts of its contents that it has, and the user's
     * progress in it (null when the user's courses don't hold it).
     */
    fun convert(courseDetails: CourseDetails, sections: List<CourseSection>, progress: Float?): OverviewSections {
        // A null objectives text gives an empty list, and blank lines, such as one left by a
        // trailing newline, are dropped. A blank director name means no director.
        val details = courseDetails.details
        // Counts pair a string resource with its number and drop zeroes. For example, 12 units, 0
        // videos and 3 quizzes give two entries, each a TitleText carrying its count in a
        // one-element list.
        return OverviewSections(
            learningObjectives = details.learningObjectives.orEmpty().lines().filter { it.isNotBlank() },
            moduleDirector = details.moduleDirectorName?.takeIf { it.isNotBlank() }
                ?.let { OverviewSections.ModuleDirector(it, details.moduleDirectorDescription) },
            tableOfContents = sections.map { it.title },
            counts = listOf(
                R.string.courseDetails_overview_units to details.unitCount,
                R.string.courseDetails_overview_videos to details.videoCount,
                R.string.courseDetails_overview_quizzes to details.quizCount,
                R.string.courseDetails_overview_selfAssessments to details.selfAssessmentCount,
                R.string.courseDetails_overview_audios to details.audioCount,
            ).filter { (_, count) -> count > 0 }.map { (resId, count) -> TitleText(resId, listOf(count)) },
            progress = progress,
        )
    }
}
