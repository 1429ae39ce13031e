/*
 * Serves a full-screen detail page that talks to web content through a bridge. MicroAppBridge is
 * delegated to the injected delegate, which gets the view model's coroutine scope, and one screen
 * view is tracked at creation. Page messages arrive through postMessage, which JavaScript can
 * call. showDetail replies with the content and asset path and ends loading.
 */
package org.iu.learn.ui.bookreader.fullscreenDetail

import analytics.DetailAnalytics
import android.webkit.JavascriptInterface
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import org.iu.learn.ui.microapp.common.model.MicroAppApiMessage
import org.json.JSONObject
import common.ExceptionHandlerProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import microapp.MicroAppBridge
import microapp.MicroAppBridgeDelegate

@HiltViewModel class FullScreenDetailViewModel @Inject constructor(
    exceptionHandlerProvider: ExceptionHandlerProvider,
    val delegate: MicroAppBridgeDelegate,
    private val analytics: DetailAnalytics,
) : ViewModel(),
    MicroAppBridge by delegate {

    /**
     * Null until showDetail runs, then false; nothing here sets it to true.
     */
    val loadingState: MutableStateFlow<Boolean?> = MutableStateFlow(null)
    private val exceptionHandler: CoroutineContext = exceptionHandlerProvider.create(null)

    init {
        // The delegate's coroutine work is tied to this view model and is cancelled when it is
        // cleared.
        delegate.scope = viewModelScope
        viewModelScope.launch(exceptionHandler) {
            analytics.trackScreenView()
        }
    }

    /**
     * Exposed to a WebView's JavaScript, which calls it on a WebView thread rather than the main
     * thread.
     */
    @JavascriptInterface
    override fun postMessage(command: String, payload: String) {
        delegate.postMessage(command, payload)
    }

    /**
     * Answers the page's [request] for what to show: a table or figure's HTML and where its assets
     * are. The page is loading until then.
     */
    fun showDetail(request: MicroAppApiMessage, content: String, assetBasePath: String) {
        val payload = JSONObject().put("content", content).put("assetBasePath", assetBasePath)
        // The reply reuses the request's command and id, so the page can match it to its request.
        delegate.sendMessage(MicroAppApiMessage(request.command, 0, payload.toString(), request.id))
        loadingState.value = false
    }
}
