/*
 * Shows a course from CourseDetailsViewModel's state: a spinner while loading, a fixed failure
 * text on error, and otherwise the title with a TabRow over the tabs the state lists, with the
 * chosen tab's content below. The chosen tab is kept by name, so it survives configuration
 * changes. When the state neither loads, fails nor lists tabs, nothing is drawn.
 */
package org.iu.learn.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import coursedetails.CourseDetailsState
import coursedetails.CourseDetailsTab
import org.iu.learn.ui.courseDetails.learn.LearnTab
import org.iu.learn.ui.courseDetails.main.CourseDetailsViewModel
import org.iu.learn.ui.courseDetails.overview.OverviewTab
import org.iu.learn.ui.courseDetails.videos.VideosTab
import text.appString

/**
 * A course: its title and the tabs its content allows. The view models of the screen and its tabs
 * read the course code from the route's arguments.
 */
@Composable
fun CourseDetailsScreen(courseCode: String?, viewModel: CourseDetailsViewModel = hiltViewModel()) {
    // Starting from the LiveData's current value, or a default state when it has none, lets the
    // first frame show an already loaded course.
    val state by remember(viewModel) { viewModel.uiState.asFlow() }.collectAsState(viewModel.uiState.value ?: CourseDetailsState())
    // The tab is saved as the enum's name, a saveable String. Keying on courseCode resets a new
    // course to the overview.
    var selectedTab by rememberSaveable(courseCode) { mutableStateOf(CourseDetailsTab.OVERVIEW.name) }
    when {
        // The branches are checked in order: loading wins over an error, and an error wins over
        // the tabs.
        state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        state.error != null -> Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
            Text(appString(R.string.courseDetails_loadFailed))
        }
        state.tabs.isNotEmpty() -> Column(Modifier.fillMaxSize()) {
            Text(state.courseName, Modifier.padding(16.dp), style = MaterialTheme.typography.h6)
            // A saved name that the course's tabs lack falls back to the first tab. For example,
            // with tabs [LEARN] and OVERVIEW saved, LEARN is shown. The fallback is not written
            // back to selectedTab.
            val tab = state.tabs.firstOrNull { it.name == selectedTab } ?: state.tabs.first()
            // The tab is always taken from state.tabs, so indexOf never returns -1 here.
            TabRow(selectedTabIndex = state.tabs.indexOf(tab)) {
                state.tabs.forEach { each ->
                    Tab(
                        selected = each == tab,
                        onClick = { selectedTab = each.name },
                        text = {
                            Text(
                                appString(
                                    when (each) {
                                        CourseDetailsTab.OVERVIEW -> R.string.courseDetails_tab_overview
                                        CourseDetailsTab.LEARN -> R.string.courseDetails_tab_learn
                                        CourseDetailsTab.VIDEOS -> R.string.courseDetails_tab_videos
                                    }
                                )
                            )
                        },
                    )
                }
            }
            // Each tab composable gets its own view model, so only the course's title comes from
            // this screen's state.
            when (tab) {
                CourseDetailsTab.OVERVIEW -> OverviewTab()
                CourseDetailsTab.LEARN -> LearnTab()
                CourseDetailsTab.VIDEOS -> VideosTab()
            }
        }
    }
}
