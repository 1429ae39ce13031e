package org.iu.learn.ui.flashcards

import analytics.Tracker
import android.webkit.JavascriptInterface
import androidx.lifecycle.ViewModel
import common.ExceptionHandlerProvider
import deck.DeckState
import microapp.MicroAppController
import microapp.MicroAppDelegate
import routing.FlashcardsNavigation
import xl.w1_2

class FlashcardsViewModel(
    private val navigation: FlashcardsNavigation,
    private val tracker: Tracker,
    private val microAppDelegate: MicroAppDelegate,
    exceptionHandlerProvider: ExceptionHandlerProvider,
) : ViewModel(),
    MicroAppController by microAppDelegate {

    private val exceptionHandler = exceptionHandlerProvider.create(null)

    private var deckState: DeckState? = null

    private var sessionState: w1_2? = null

    private var loaded: Boolean = false

    /**
     * Calls from JavaScript arrive on a WebView background thread, not the main thread. Only
     * methods with this annotation are exposed, so the delegated method is overridden here.
     */
    @JavascriptInterface
    override fun postMessage(command: String, payload: String) {
        microAppDelegate.postMessage(command, payload)
    }
}
