/*
 * Hosts a micro app in a WebView and carries its messages both ways. The start URL is resolved
 * asynchronously, and nothing is drawn until it arrives. The WebView then built is stored in
 * state, which starts the effect that runs each queued command in the page as JavaScript and then
 * acknowledges it. A second effect passes the delegate's request messages to the latest onRequest.
 */
package org.iu.learn.ui.microapp

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import microapp.MicroAppBridgeDelegate
import model.MicroAppId
import org.iu.learn.ui.microapp.common.model.MicroAppApiMessage
import webbridge.JsBridge

/**
 * Shows the micro app [id] in a WebView, from the copy stored on the device or else the backend's, with
 * [query] added to its start page. The page reaches the app through [bridge] (as "Android"); the app's
 * messages from [delegate] go to the page once it is there; [onRequest] gets the page's requests that
 * the delegate leaves to the screen.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun MicroAppView(
    delegate: MicroAppBridgeDelegate,
    bridge: JsBridge,
    id: MicroAppId,
    query: String = "",
    onRequest: (MicroAppApiMessage) -> Unit = {},
) {
    // Resolved again when delegate, id or query changes. The query is appended as it is, with no
    // separator added.
    val url by produceState<String?>(null, delegate, id, query) { value = delegate.startUrl(id) + query }
    var webView by remember { mutableStateOf<WebView?>(null) }
    // Lets the newest onRequest be called without restarting the message collection below.
    val requestHandler by rememberUpdatedState(onRequest)
    LaunchedEffect(webView) {
        val view = webView ?: return@LaunchedEffect
        delegate.messenger.queue.getCommands().collect { event ->
            view.evaluateJavascript(event.content, null)
            delegate.messenger.queue.onCommandHandled(event.id)
        }
    }
    LaunchedEffect(delegate) {
        delegate.messages().collect { message -> if (message.type == 1) requestHandler(message) }
    }
    url?.let { start ->
        AndroidView(
            factory = {
                WebView(it).apply {
                    settings.javaScriptEnabled = true
                    // A micro app stored on the device is a file.
                    settings.allowFileAccess = true
                    webViewClient = WebViewClient()
                    // Added before loadUrl because an interface only becomes visible to pages
                    // loaded after it is added.
                    addJavascriptInterface(bridge, "Android")
                    loadUrl(start)
                    // Setting the state restarts the command effect above with this view.
                    webView = this
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
