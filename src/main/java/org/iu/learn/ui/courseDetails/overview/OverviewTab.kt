/*
 * Shows the course overview from OverviewViewModel inside a pull-to-refresh box. A pull calls
 * loadCourseDetails, and the indicator follows the state's refreshing flag. Loaded sections always
 * take priority; without them the state's error flag, loading flag and message decide what is
 * shown, in that order. The sections are drawn in a fixed order, and each part is left out when it
 * is empty or null.
 */
package org.iu.learn.ui.courseDetails.overview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import kotlin.math.roundToInt
import overview.OverviewSections
import overview.OverviewUiState
import text.appString
import text.asString

/** The course's progress, contents, objectives, module director and table of contents; pulling down loads them again. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun OverviewTab(viewModel: OverviewViewModel = hiltViewModel()) {
    // Starts from the current LiveData value, so an already loaded overview shows at once rather
    // than an empty state.
    val state by remember(viewModel) { viewModel.uiState.asFlow() }.collectAsState(viewModel.uiState.value ?: OverviewUiState())
    val refresh = rememberPullRefreshState(state.refreshing, onRefresh = viewModel::loadCourseDetails)
    Box(Modifier.fillMaxSize().pullRefresh(refresh)) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val sections = state.sections
            // Order matters: sections shown earlier stay visible even while loading or after an
            // error, and if no case matches the column stays empty.
            when {
                sections != null -> Overview(sections)
                state.showErrorState -> Text(appString(R.string.courseDetails_overview_empty))
                // Aligned within the Column, so the spinner sits at the top of the screen, not in
                // its middle.
                state.loading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                state.message != null -> Text(appString(R.string.courseDetails_loadFailed))
            }
        }
        PullRefreshIndicator(state.refreshing, refresh, Modifier.align(Alignment.TopCenter))
    }
}

@Composable
private fun Overview(sections: OverviewSections) {
    // The progress is taken as a fraction: 0.456 fills the bar to 45.6 % and is labelled 46, since
    // 45.6 rounds up.
    sections.progress?.let { progress ->
        LinearProgressIndicator(progress, Modifier.fillMaxWidth())
        Text(appString(R.string.home_course_progress, (progress * 100).roundToInt()), style = MaterialTheme.typography.caption)
    }
    // Count texts are joined with a middle dot, for example "12 videos · 3 books".
    if (sections.counts.isNotEmpty()) Text(sections.counts.map { it.asString() }.joinToString(" · "))
    if (sections.learningObjectives.isNotEmpty()) {
        Heading(R.string.courseDetails_overview_objectives)
        // A bullet sign is added in front of each objective.
        sections.learningObjectives.forEach { Text("• $it") }
    }
    sections.moduleDirector?.let { director ->
        Heading(R.string.courseDetails_overview_moduleDirector)
        Text(director.name, style = MaterialTheme.typography.subtitle1)
        // The director's description is optional.
        director.description?.let { Text(it) }
    }
    if (sections.tableOfContents.isNotEmpty()) {
        Heading(R.string.courseDetails_overview_contents)
        // Each table-of-contents entry is already text and becomes one line.
        sections.tableOfContents.forEach { Text(it) }
    }
}

@Composable
private fun Heading(id: Int) {
    Text(appString(id), style = MaterialTheme.typography.h6)
}
