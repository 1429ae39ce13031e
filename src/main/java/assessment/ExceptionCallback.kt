/*
 * Serves as a (context, error) callback, such as ExceptionHandlerProvider's onError. It adds a
 * Sentry breadcrumb naming the view model's quiz id before it captures the error, so the
 * breadcrumb goes with that report.
 */
package assessment

import io.sentry.Sentry
import kotlin.coroutines.CoroutineContext
import org.iu.learn.ui.assessment.AssessmentViewModel

/** Reports a failure in a quiz's work, with the quiz it happened in. */
class ExceptionCallback(private val viewModel: AssessmentViewModel) : (CoroutineContext, Throwable) -> Unit {
    override fun invoke(context: CoroutineContext, throwable: Throwable) {
        Sentry.addBreadcrumb("Quiz ${viewModel.quizId} failed", "assessment")
        Sentry.captureException(throwable)
    }
}
