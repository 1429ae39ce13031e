/*
 * Lists the downloaded books and audio per course and lets the user pick items in one course to
 * delete. Two LiveData streams from DownloadsViewModel drive it: the view state, which holds the
 * course list, the loading flag and an optional open-course selection, and a map of downloads that
 * supplies file sizes. Whether a selection is present decides what is shown: no selection gives
 * the course list, and a selection gives its sections with checkable rows. Every tap goes to a
 * view model method, and the screen redraws from the next state it receives.
 */
package org.iu.learn.ui

import android.text.format.Formatter
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import org.iu.learn.ui.downloads.DownloadsViewModel
import text.appString
import text.asString

/** The books and audio on the device by course; a course opens for selecting and deleting its downloads. */
@Composable
fun DownloadsScreen(viewModel: DownloadsViewModel = hiltViewModel()) {
    // Keying remember on the view model keeps one flow per view model, so recomposition does not
    // subscribe again. The LiveData's current value is the start value and may be null, which is
    // why every later read of state uses ?. .
    val state by remember(viewModel) { viewModel.viewState.asFlow() }.collectAsState(viewModel.viewState.value)
    // Maps each item key to its download, and starts empty so that sizes only appear after the
    // first emission.
    val downloads by remember(viewModel) { viewModel.downloads.asFlow() }.collectAsState(emptyMap())
    // Null means the course list is showing; non-null means a course is open for selecting.
    val selection = state?.selection
    // Back leaves the open course first.
    BackHandler(enabled = selection != null, onBack = viewModel::onBackClicked)
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Text(appString(R.string.settings_downloads), Modifier.padding(16.dp), style = MaterialTheme.typography.h6)
        // The spinner is added above whatever content is present rather than replacing it.
        if (state?.isLoading == true) CircularProgressIndicator(Modifier.padding(16.dp))
        if (selection == null) {
            // Needs isLoading to be exactly false, so a null state (nothing received yet) shows
            // neither this message nor the list.
            if (state?.isLoading == false && state?.courses.isNullOrEmpty()) Text(appString(R.string.downloads_empty), Modifier.padding(16.dp))
            state?.courses?.forEach { course ->
                Text(course.title, Modifier.fillMaxWidth().clickable { viewModel.onCourseClicked(course.courseId) }.padding(16.dp))
                Divider()
            }
        } else {
            // Flattens every section so that Delete is enabled when any item in the whole course
            // is selected, not only in the first section.
            val items = selection.rows.flatMap { it.items }
            Row {
                TextButton(onClick = { viewModel.setAllSelected(true) }) { Text(appString(R.string.downloads_selectAll)) }
                TextButton(onClick = viewModel::deleteSelected, enabled = items.any { it.isSelected }) { Text(appString(R.string.downloads_delete)) }
            }
            val context = LocalContext.current
            selection.rows.forEach { section ->
                Text(section.title.asString(), Modifier.padding(16.dp, 8.dp), style = MaterialTheme.typography.subtitle2)
                section.items.forEach { item ->
                    Row(
                        Modifier.fillMaxWidth()
                            .toggleable(item.isSelected, role = Role.Checkbox) { viewModel.onItemClicked(item.key) }
                            .padding(16.dp, 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // With onCheckedChange null the checkbox takes no taps of its own; the
                        // row's toggleable gets them, so a tap anywhere on the row toggles the
                        // item once.
                        Checkbox(checked = item.isSelected, onCheckedChange = null)
                        Text(item.title, Modifier.weight(1f).padding(start = 8.dp))
                        // The size shows only when the map has this key and the size is not null;
                        // for example, 1_500_000 bytes is formatted to a short form such as "1.5
                        // MB".
                        downloads[item.key]?.size?.let { Text(Formatter.formatShortFileSize(context, it), style = MaterialTheme.typography.caption) }
                    }
                }
            }
        }
    }
}
