/*
 * Shows the terms micro app from the backend in a JavaScript-enabled WebView, with the view model
 * exposed to the page's scripts as "Android". Two effects tie the view model to the page. When a
 * cookie URL appears, it is opened in an outside app and then cleared. Each command queued on the
 * delegate's messenger is run as JavaScript in the WebView and acknowledged by its id. A shared
 * state holder passes the WebView made in the factory to the command collector.
 */
package org.iu.learn.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.asFlow
import androidx.compose.ui.platform.LocalContext
import text.appString
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import com.sydero.R
import org.iu.learn.ui.termsandconditions.TermsAndConditionsViewModel

/** The terms and cookie settings micro app; a link it sends to the cookie settings opens outside the app. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun TermsScreen(onClose: () -> Unit, viewModel: TermsAndConditionsViewModel = hiltViewModel()) {
    val context = LocalContext.current
    // Starts as null, so the effect below does nothing until the view model sets a URL.
    val cookieUrl by remember(viewModel) { viewModel.cookieUrlLiveData.asFlow() }.collectAsState(null)
    // Holds the WebView created in the factory so the command collector can reach it; it stays
    // null until the view exists.
    val webView = remember { mutableStateOf<WebView?>(null) }
    // Keyed on the URL, so the effect runs again whenever it changes. Resetting it to null
    // afterwards means the same URL sent again still triggers the effect.
    LaunchedEffect(cookieUrl) {
        cookieUrl?.let { url ->
            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            viewModel.cookieUrlLiveData.value = null
        }
    }
    // Collects for as long as this composable stays composed with the same view model. A command
    // that arrives while the WebView is still null is not run but is still marked handled.
    LaunchedEffect(viewModel) {
        viewModel.delegate.messenger.queue.getCommands().collect { event ->
            webView.value?.evaluateJavascript(event.content, null)
            viewModel.delegate.messenger.queue.onCommandHandled(event.id)
        }
    }
    Column(Modifier.fillMaxSize()) {
        TextButton(onClick = onClose) { Text(appString(R.string.action_close)) }
        AndroidView(
            factory = {
                WebView(it).apply {
                    settings.javaScriptEnabled = true
                    webViewClient = WebViewClient()
                    // The page's scripts call the view model's exposed methods through the name
                    // "Android".
                    addJavascriptInterface(viewModel, "Android")
                    loadUrl(context.getString(R.string.backend_base_url) + "microapps/terms/index.html")
                    // The view is stored only after loading starts, and from then on queued
                    // commands reach it.
                    webView.value = this
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
