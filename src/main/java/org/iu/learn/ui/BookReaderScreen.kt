/*
 * Draws the book reader from the view model's BookReaderState. The book's WebView lies at the
 * bottom of the Box, and the toolbar, slider, status texts, menu, note editor, font settings,
 * figure and feedback card are stacked over it in that order. Clicks go to the view model's
 * handlers, which change the state that redraws the screen. The WebView and the view model talk
 * both ways: the view model's messages run as JavaScript in the page, and the page calls the view
 * model through the "Android" interface and reports its load progress.
 */
package org.iu.learn.ui

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import org.iu.learn.ui.bookreader.AssessmentsMenu
import org.iu.learn.ui.bookreader.AssessmentsViewModel
import org.iu.learn.ui.bookreader.BookReaderViewModel
import org.iu.learn.ui.bookreader.BookSearchPanel
import org.iu.learn.ui.bookreader.FontSettingsPanel
import org.iu.learn.ui.bookreader.fullscreenDetail.FullScreenDetail
import org.iu.learn.ui.home.UserFeedbackCard
import androidx.compose.foundation.layout.height
import androidx.compose.ui.unit.dp
import org.iu.learn.ui.bookreader.NoteEditorPanel
import org.iu.learn.ui.bookreader.ReaderMenuPanel
import readerui.BookReaderState
import readerui.ReaderWebContent
import text.appString

/**
 * The book reader: the downloaded book in a WebView, opened at the cycle of the route (the view
 * model reads both route arguments), with the toolbar, the progress slider and the feedback card
 * while the view model shows them.
 */
@Composable
fun BookReaderScreen(bookCourseCode: String?, bookCycleId: String?, mainViewModel: MainViewModel) {
    val viewModel: BookReaderViewModel = hiltViewModel()
    // remember(viewModel) keeps one flow across recompositions, so collection is not restarted. An
    // empty BookReaderState is drawn until the LiveData delivers its first value.
    val state by remember(viewModel) { viewModel.bookReaderState.asFlow() }.collectAsState(BookReaderState())
    Box(Modifier.fillMaxSize()) {
        // Until web content exists, only the overlays are drawn.
        state.webContent?.let { BookWebView(viewModel, it) }
        if (state.isToolbarVisible) {
            Column(Modifier.fillMaxWidth().align(Alignment.TopStart)) {
                TextButton(onClick = viewModel::onBackClicked) { Text(appString(R.string.action_back)) }
                TextButton(onClick = viewModel::onMenuClicked) { Text(appString(R.string.action_menu)) }
                TextButton(onClick = viewModel::onSettingsClicked) { Text(appString(R.string.bookReader_fontSettings)) }
                TextButton(onClick = viewModel::onFeedbackClicked) { Text(appString(R.string.bookReader_feedback)) }
            }
        }
        // Vertical controls take precedence: when both flags are set, verticalProgress drives the
        // slider. When neither is set, progress is null and no slider is shown.
        val progress = if (state.isVerticalControlsVisible) state.verticalProgress else if (state.isHorizontalControlsVisible) state.horizontalProgress else null
        // The Slider's default range is 0 to 1, so progress is a fraction; for example, 0.25 puts
        // the thumb a quarter of the way along. Each move is reported back as a Double.
        if (progress != null && progress.isEnabled) {
            Slider(
                value = progress.progress.toFloat(),
                onValueChange = { viewModel.onProgressChanged(it.toDouble()) },
                modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter),
            )
        }
        // The three centered texts are drawn independently, each by its own flag.
        if (state.isLoading) CircularProgressIndicator(Modifier.align(Alignment.Center))
        if (state.isError) Text(appString(R.string.bookReader_error), Modifier.align(Alignment.Center))
        if (state.isCompleted) Text(appString(R.string.bookReader_completed), Modifier.align(Alignment.Center))
        if (state.isMenuOpen) {
            // The menu holds the table of contents with the notes and highlights, the book's quizzes and
            // the search in the book; a chosen quiz takes the whole menu.
            val quizzes: AssessmentsViewModel = hiltViewModel()
            // A quiz counts as open only while the menu state holds a quiz. The null start value
            // before the first emission counts as no quiz.
            val isQuizOpen = remember(quizzes) { quizzes.menuState.asFlow() }.collectAsState(null).value?.state?.quiz != null
            // Closing the quiz uses the same handler as the toolbar's menu button.
            if (isQuizOpen) AssessmentsMenu(bookCourseCode, onClose = viewModel::onMenuClicked)
            else ReaderMenuPanel(viewModel, state) {
                // Inside the panel, the quiz list is limited to 240 dp so the search panel below
                // stays reachable.
                AssessmentsMenu(bookCourseCode, onClose = viewModel::onMenuClicked, Modifier.height(240.dp))
                // A chosen result closes the menu.
                BookSearchPanel({ viewModel.onAnchorSelected(it, false); viewModel.onMenuClicked() }, Modifier.fillMaxWidth().height(400.dp))
            }
        }
        // The note editor is shown only while its visible flag is set and the state holds an
        // editor.
        state.noteEditor?.takeIf { state.isNoteEditorVisible }?.let { NoteEditorPanel(viewModel, it, Modifier.align(Alignment.Center)) }
        if (state.isSettingsOpen) FontSettingsPanel(Modifier.align(Alignment.BottomCenter).fillMaxWidth())
        // The figure needs both the open flag and an overlay; closing it goes through
        // onFigureClosed.
        if (state.isFigureOpen) state.overlay?.let { FullScreenDetail(it, viewModel::onFigureClosed) }
        if (state.isFeedbackVisible) {
            // The app's feedback card over the book, with a control to close it.
            Column(Modifier.align(Alignment.Center)) {
                UserFeedbackCard()
                TextButton(onClick = viewModel::onFeedbackDismissed) { Text(appString(R.string.action_close)) }
            }
        }
    }
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun BookWebView(viewModel: BookReaderViewModel, content: ReaderWebContent) {
    // Holds the WebView that the factory creates, so the message collector can reach it. A message
    // that arrives before the factory has run finds null and is not evaluated.
    val webView = remember { mutableStateOf<WebView?>(null) }
    // Keyed on the view model, the collection runs while the reader is composed and restarts only
    // for a new view model. Each event's content is evaluated as a JavaScript string, with no
    // result callback.
    LaunchedEffect(viewModel) {
        viewModel.observeMessages().collect { event -> webView.value?.evaluateJavascript(event.content, null) }
    }
    AndroidView(
        factory = {
            WebView(it).apply {
                // JavaScript must be on both for the book's own scripts and for the "Android"
                // interface below.
                settings.javaScriptEnabled = true
                settings.allowFileAccess = true
                webViewClient = WebViewClient()
                webChromeClient = object : WebChromeClient() {
                    // WebChromeClient reports load progress as 0 to 100, which is passed on as a
                    // Long.
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        viewModel.updateProgress(newProgress.toLong())
                    }
                }
                // Page scripts reach the view model's @JavascriptInterface methods as
                // window.Android.
                addJavascriptInterface(viewModel, "Android")
                loadUrl(content.url, content.headers)
                // The factory runs once per WebView, so the reference is set only once, after the
                // load has started.
                webView.value = this
            }
        },
        modifier = Modifier.fillMaxSize(),
    )
}
