/*
 * Lists the book's quizzes from AssessmentsViewModel's menu state and swaps the list for
 * AssessmentQuiz while the state names a quiz. Choosing an item goes to onQuizSelected, and
 * leaving the quiz goes to onQuizLeft, so the view model alone decides which of the two views is
 * shown. The attempt count from the state is passed on and keys the quiz's own view model.
 */
package org.iu.learn.ui.bookreader

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import jo.AssessmentMenuViewData
import org.iu.learn.ui.assessment.AssessmentQuiz
import text.appString

/** The reader's menu: the book's self-check quizzes with the user's state in each; a chosen quiz opens in its place. */
@Composable
fun AssessmentsMenu(bookCourseCode: String?, onClose: () -> Unit, modifier: Modifier = Modifier) {
    val viewModel: AssessmentsViewModel = hiltViewModel()
    // Starts from an empty AssessmentMenuViewData, so nothing is listed until the view model
    // emits.
    val menuState by remember(viewModel) { viewModel.menuState.asFlow() }.collectAsState(AssessmentMenuViewData())
    // A state without a quiz counts as no choice, and the menu list is shown instead.
    val chosen = menuState.state?.takeIf { it.quiz != null }
    Surface(modifier.fillMaxSize()) {
        // The quiz is non-null here because of the takeIf check above.
        if (chosen != null) AssessmentQuiz(chosen.quiz!!, chosen.attempt, bookCourseCode, viewModel::onQuizLeft)
        else Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            TextButton(onClick = onClose) { Text(appString(R.string.assessments_close)) }
            Text(appString(R.string.assessments_title), style = MaterialTheme.typography.h6)
            // A null menu or item list draws only the close button and the title.
            menuState.menu?.items?.forEach { item ->
                Column(Modifier.fillMaxWidth().clickable { viewModel.onQuizSelected(item) }.padding(vertical = 8.dp)) {
                    Text(item.title)
                    Text(statusText(item), style = MaterialTheme.typography.caption)
                }
            }
        }
    }
}

@Composable
private fun statusText(item: AssessmentMenuViewData.Menu.Item): String = when (item.status) {
    AssessmentMenuViewData.Menu.Status.NOT_STARTED -> appString(R.string.assessments_notStarted)
    AssessmentMenuViewData.Menu.Status.IN_PROGRESS -> appString(R.string.assessments_inProgress)
    // A missing score is shown as 0.
    AssessmentMenuViewData.Menu.Status.PASSED -> appString(R.string.assessments_passed, item.score ?: 0)
    AssessmentMenuViewData.Menu.Status.FAILED -> appString(R.string.assessments_failed, item.score ?: 0)
}
