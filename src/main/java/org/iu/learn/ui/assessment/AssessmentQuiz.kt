/*
 * Shows one quiz in a WebView and connects it to an AssessmentViewModel keyed by the attempt
 * number, so each opening gets a fresh view model. The view model is set up once, its state is
 * watched for completion, and its queued commands run as JavaScript in the page only after the
 * page reports full progress. Each command is acknowledged by its id after it is handed to the
 * page. The page can call back into the view model through the JavaScript interface registered on
 * the WebView.
 */
package org.iu.learn.ui.assessment

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import domain.CourseSource
import jo.AssessmentMenuViewData

/**
 * A self-check quiz in a WebView, opened from the reader's menu ([attempt] counts the openings);
 * [onLeave] once the user leaves it. The page gets the app's messages once it has loaded.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun AssessmentQuiz(quiz: AssessmentMenuViewData.Menu.Item, attempt: Int, bookCourseCode: String?, onLeave: () -> Unit) {
    // A new key for each attempt means reopening the same quiz does not reuse the previous view
    // model or its state.
    val viewModel: AssessmentViewModel = hiltViewModel(key = "quiz-$attempt")
    val systemDark = isSystemInDarkTheme()
    // Runs once per view model, so the quiz id, source, params and theme are fixed at creation;
    // later changes to these arguments or to the system theme are not pushed to it.
    remember(viewModel) {
        viewModel.quizId = quiz.id
        viewModel.currentSource = bookCourseCode?.let { CourseSource(it) }
        viewModel.extraParams = mapOf("course_code" to bookCourseCode.toString(), "quiz_id" to quiz.id)
        viewModel.systemDarkTheme = systemDark
    }
    val state by remember(viewModel) { viewModel.uiState.asFlow() }.collectAsState(null)
    // Keyed on the view model, so onLeave runs once even if later recompositions still see a
    // completed state.
    if (state?.isCompleted == true) LaunchedEffect(viewModel) { onLeave() }
    val webView = remember { mutableStateOf<WebView?>(null) }
    val isLoaded = remember { mutableStateOf(false) }
    // Restarts when isLoaded flips; while it is false the effect returns at once, so commands wait
    // in the view model until the page has loaded.
    LaunchedEffect(viewModel, isLoaded.value) {
        if (!isLoaded.value) return@LaunchedEffect
        viewModel.getCommands().collect { event ->
            webView.value?.evaluateJavascript(event.content, null)
            // Acknowledged right after the script is handed to the WebView, without waiting for
            // its result.
            viewModel.onCommandHandled(event.id)
        }
    }
    AndroidView(
        factory = {
            WebView(it).apply {
                settings.javaScriptEnabled = true
                webViewClient = WebViewClient()
                webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        // Only the first report of 100 matters; setting the same value again does
                        // not restart the effect above.
                        if (newProgress >= 100) isLoaded.value = true
                    }
                }
                // Page scripts reach the view model as the object named Android.
                addJavascriptInterface(viewModel, "Android")
                loadUrl(quiz.url)
                webView.value = this
            }
        },
        modifier = Modifier.fillMaxSize(),
    )
}
