/*
 * Turns a book's quiz list into an AssessmentSet and joins each quiz with the user's stored result
 * to build the menu items. AssessmentResultCalculator decides pass or fail and the percent score
 * from the best and maximum score.
 */
package jo

import common.AssessmentResultCalculator
import eo.AssessmentSet
import javax.inject.Inject
import model.AssessmentDetails
import model.BookProgress

/** Turns a book's quizzes and the user's results into the reader's quiz menu. */
class AssessmentsMapper @Inject constructor(private val calculator: AssessmentResultCalculator) {
    /** Null when the book has no quizzes. */
    fun toAssessmentSet(progress: BookProgress): AssessmentSet? =
        progress.quizzes?.items?.takeIf { it.isNotEmpty() }?.let { quizzes ->
            AssessmentSet(quizzes.map { AssessmentSet.Item(it.id, it.name, it.url) })
        }

    /**
     * Each entry pairs a quiz with its stored result, or with null when there is none.
     */
    fun toMenu(details: AssessmentDetails): AssessmentMenuViewData.Menu =
        AssessmentMenuViewData.Menu(details.quizzes.map { (item, stored) ->
            val status = when {
                stored == null -> AssessmentMenuViewData.Menu.Status.NOT_STARTED
                // An unfinished attempt shows IN_PROGRESS even when an earlier best score would
                // pass.
                stored.inProgress -> AssessmentMenuViewData.Menu.Status.IN_PROGRESS
                calculator.passed(stored.bestScore, stored.maxScore) -> AssessmentMenuViewData.Menu.Status.PASSED
                else -> AssessmentMenuViewData.Menu.Status.FAILED
            }
            // The title falls back to the quiz id, and the score is null only when nothing is
            // stored.
            AssessmentMenuViewData.Menu.Item(
                item.id,
                item.title ?: item.id,
                item.url,
                status,
                stored?.let { calculator.score(it.bestScore, it.maxScore) },
            )
        })
}
