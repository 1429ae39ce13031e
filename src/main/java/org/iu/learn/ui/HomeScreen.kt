/*
 * Shows the home tab: a loading spinner, a card offering to read a book, a banner, recent book
 * updates, the user's programs with per-course progress, and a feedback card, in that order.
 * HomeViewModel supplies two LiveData streams: the UI state, and the progress per course as a map
 * from course code to a fraction. Every section appears only when both its data and its show flag
 * say so. Taps do not call the view model; they push Command values onto an app-wide CommandQueue
 * fetched through a Hilt entry point, and whatever consumes that queue performs the navigation.
 */
package org.iu.learn.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import common.Command
import common.CommandQueue
import common.IuBannerViewData
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import home.CallToAction
import home.HomeTabViewData
import home.HomeUiState
import kotlin.math.roundToInt
import org.iu.learn.ui.home.HomeViewModel
import org.iu.learn.ui.home.UserFeedbackCard
import text.appString

/** The queue through which the home screen hands the user's taps to HomeViewModel. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface HomeCommandsEntryPoint {
    /**
     * Installed in SingletonComponent, so the queue comes from the application-level component and
     * every caller gets it from there.
     */
    fun homeCommands(): CommandQueue<Command>
}

/** The signed-in user's programs and courses with their progress, the offer to read on, and the feedback card. */
@Composable
fun HomeScreen(viewModel: HomeViewModel = hiltViewModel()) {
    // Starts from a default HomeUiState, so state is never null and its fields can be read without
    // ?.
    val state by remember(viewModel) { viewModel.uiState.asFlow() }.collectAsState(HomeUiState())
    val progress by remember(viewModel) { viewModel.progress.asFlow() }.collectAsState(emptyMap())
    val context = LocalContext.current
    // Keyed on context, so the entry-point lookup runs once per context instead of on every
    // recomposition.
    val commands = remember(context) {
        EntryPointAccessors.fromApplication(context, HomeCommandsEntryPoint::class.java).homeCommands()
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        if (state.isLoading) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        (state.callToAction as? CallToAction.ReadBook)?.let { ReadBookCard(it) { commands.push(Command.OpenBookReader) } }
        // The banner needs both its data and showIuBanner; if either is missing, nothing is drawn.
        state.iuBannerViewData?.takeIf { state.showIuBanner }?.let { Banner(it) }
        // The card appears only while updates are loading or some titles exist. For example,
        // isLoading false with an empty title list hides it even when showBookUpdates is true.
        state.bookUpdates?.takeIf { state.showBookUpdates && (it.isLoading || it.titles.isNotEmpty()) }?.let { BookUpdates(it) }
        // The programs render only when homeTabViewData is present and showHomeTab is true. A
        // tapped course pushes both its item and its position.
        state.homeTabViewData?.takeIf { state.showHomeTab }?.programs?.forEach { program ->
            Program(program, progress) { course -> commands.push(Command.OpenCourseDetails(course.item, course.position)) }
        }
        UserFeedbackCard()
    }
}

@Composable
private fun ReadBookCard(callToAction: CallToAction.ReadBook, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth(), elevation = 4.dp) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(callToAction.courseName, style = MaterialTheme.typography.h6)
            callToAction.progress?.let { Progress(it) }
            Button(onClick = onClick) {
                Text(
                    appString(
                        when (callToAction.action) {
                            CallToAction.Action.START -> R.string.home_start_reading
                            CallToAction.Action.CONTINUE -> R.string.home_continue_reading
                            CallToAction.Action.READ_AGAIN -> R.string.home_read_again
                        }
                    )
                )
            }
        }
    }
}

@Composable
private fun Banner(banner: IuBannerViewData) {
    Card(Modifier.fillMaxWidth(), backgroundColor = MaterialTheme.colors.secondary) {
        Column(Modifier.padding(16.dp)) {
            Text(banner.title, style = MaterialTheme.typography.subtitle1)
            Text(banner.text)
        }
    }
}

@Composable
private fun BookUpdates(bookUpdates: HomeUiState.BookUpdates) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            if (bookUpdates.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            // joinToString uses its default ", " separator, so the titles "A" and "B" fill the
            // string's argument as "A, B".
            if (bookUpdates.titles.isNotEmpty()) Text(appString(R.string.home_book_updates, bookUpdates.titles.joinToString()))
        }
    }
}

/** A program's name and degree, then its courses; a course without progress shows 0 %. */
@Composable
private fun Program(program: HomeTabViewData.Program, progress: Map<String, Float>, onCourseClick: (HomeTabViewData.Course) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(program.name, style = MaterialTheme.typography.h6)
        Text(program.degree, style = MaterialTheme.typography.caption)
        program.courses.forEach { course ->
            Card(Modifier.fillMaxWidth().clickable { onCourseClick(course) }, elevation = 2.dp) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(course.item.name, style = MaterialTheme.typography.subtitle1)
                    Text(course.item.code.value, style = MaterialTheme.typography.caption)
                    // Progress is looked up by the course's code value, and a code missing from
                    // the map shows as 0f.
                    Progress(progress[course.item.code.value] ?: 0f)
                }
            }
        }
    }
}

@Composable
private fun Progress(progress: Float) {
    LinearProgressIndicator(progress, Modifier.fillMaxWidth())
    Text(appString(R.string.home_course_progress, (progress * 100).roundToInt()), style = MaterialTheme.typography.caption)
}
