/*
 * Hosts the flashcards micro app bridge and turns its messages into navigation. The ViewModel
 * implements MicroAppBridge by delegating to microAppDelegate and hands it viewModelScope at
 * creation. It then collects the delegate's messages and navigates to FLASH_CARDS_SUB on a
 * matching command and type. postMessage is exposed to WebView JavaScript and forwarded to the
 * delegate.
 */
package org.iu.learn.ui.flashcards

import analytics.AnalyticsTracker
import android.webkit.JavascriptInterface
import androidx.lifecycle.ViewModel
import common.ExceptionHandlerProvider
import deck.DeckState
import microapp.MicroAppBridge
import microapp.MicroAppBridgeDelegate
import navigation.Navigator
import xl.FlashcardsSessionState
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import navigation.NavigationCommand
import navigation.NavigationCommand.NavigationDestination

@HiltViewModel
class FlashcardsViewModel @Inject constructor(
    private val navigation: Navigator,
    private val tracker: AnalyticsTracker,
    private val microAppDelegate: MicroAppBridgeDelegate,
    exceptionHandlerProvider: ExceptionHandlerProvider,
) : ViewModel(),
    MicroAppBridge by microAppDelegate {

    private val exceptionHandler = exceptionHandlerProvider.create(null)

    private var deckState: DeckState? = null

    private var sessionState: FlashcardsSessionState? = null

    private var loaded: Boolean = false

    /** The bridge the flashcards screens show the micro app with. */
    val delegate: MicroAppBridgeDelegate get() = microAppDelegate

    /** The micro app asks for its sub-destination, where it shows full screen. */
    init {
        // Set before messages() is collected in the next step.
        microAppDelegate.scope = viewModelScope
        viewModelScope.launch(exceptionHandler) {
            // Any other message is ignored; each match navigates again, so a repeated message
            // navigates twice.
            microAppDelegate.messages().collect { message ->
                if (message.command == OPEN_SUB_DESTINATION && message.type == 1) {
                    navigation.navigate(NavigationCommand(NavigationDestination.FLASH_CARDS_SUB))
                }
            }
        }
    }

    /**
     * Overridden only to carry this annotation: WebView exposes only annotated methods, and the
     * method that by-delegation generates has none.
     */
    @JavascriptInterface
    override fun postMessage(command: String, payload: String) {
        microAppDelegate.postMessage(command, payload)
    }

    private companion object {
        /**
         * Compared with message.command, so it must equal exactly the string the micro app sends.
         */
        const val OPEN_SUB_DESTINATION = "OPEN_SUB_DESTINATION"
    }
}
