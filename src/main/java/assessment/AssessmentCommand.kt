/*
 * The quiz page's messages as the app reads them; an update and leaving the quiz both carry the
 * parsed result, which may be null.
 */
package assessment

import model.QuizResult

/** A message of the quiz page. */
sealed class AssessmentCommand {
    object ApiReady : AssessmentCommand()

    object NotHandled : AssessmentCommand()

    data class QuizUpdated(val result: QuizResult?) : AssessmentCommand()

    data class LeaveQuiz(val result: QuizResult?) : AssessmentCommand()
}
