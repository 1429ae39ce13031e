package org.iu.learn.ui.bookreader.fullscreenDetail

import analytics.DetailAnalytics
import android.webkit.JavascriptInterface
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import exceptions.ExceptionHandlerProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import microapp.MicroAppBridge
import microapp.MicroAppBridgeDelegate

class FullScreenDetailViewModel(
    exceptionHandlerProvider: ExceptionHandlerProvider,
    private val delegate: MicroAppBridgeDelegate,
    private val analytics: DetailAnalytics,
) : ViewModel(),
    MicroAppBridge by delegate {

    val loadingState: MutableStateFlow<Boolean?> = MutableStateFlow(null)
    private val scope: CoroutineContext = exceptionHandlerProvider.create(null)

    init {
        // The delegate launches its work in viewModelScope, so that work is cancelled when this
        // ViewModel is cleared.
        delegate.coroutineScope = viewModelScope
        viewModelScope.launch(scope) {
            analytics.trackScreenView()
        }
    }

    /**
     * This is callable from page JavaScript, and such calls arrive on a WebView background thread,
     * not the main thread.
     */
    @JavascriptInterface
    override fun postMessage(command: String, payload: String) {
        delegate.postMessage(command, payload)
    }
}
