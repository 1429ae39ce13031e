/*
 * Runs the bridge between a micro app and this screen: the delegate carries the messages and
 * serves the other bridge calls. On an OPEN_COOKIE_SETTINGS command of type 1, it publishes the
 * payload as the cookie URL and sends a copy of the message back out.
 */
package org.iu.learn.ui.termsandconditions

import android.webkit.JavascriptInterface
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import common.ExceptionHandlerProvider
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import microapp.MicroAppBridge
import microapp.MicroAppBridgeDelegate
import org.iu.learn.ui.microapp.common.model.MicroAppApiMessage
import tracking.TrackingSettingsMapper
import usecase.UseCases

@HiltViewModel
class TermsAndConditionsViewModel @Inject constructor(
    val delegate: MicroAppBridgeDelegate,
    private val trackingSettingsMapper: TrackingSettingsMapper,
    useCases: UseCases,
    exceptionHandlerProvider: ExceptionHandlerProvider,
) : ViewModel(), MicroAppBridge by delegate {

    private val microAppUseCase = useCases.microAppUseCase.get()
    private val cookieUrl = MutableLiveData<String?>(null)
    /**
     * Exposes the same MutableLiveData object as cookieUrl, so observers see every posted URL.
     */
    val cookieUrlLiveData: MutableLiveData<String?> = cookieUrl
    private val exceptionHandler = exceptionHandlerProvider.create(null)

    init {
        // The scope is handed over before collection starts.
        delegate.scope = viewModelScope
        viewModelScope.launch(exceptionHandler) {
            delegate.messages().collect { message ->
                if (message.command == "OPEN_COOKIE_SETTINGS" && message.type == 1) {
                    // postValue hands the value to the main thread, so observers get it
                    // asynchronously.
                    cookieUrl.postValue(message.payload)
                    // Hand a copy of the handled message back to the micro app.
                    message
                        .copy()
                        .also { delegate.messenger.outgoing.send(it) }
                }
            }
        }
    }

    override fun sendMessage(message: MicroAppApiMessage) {
        delegate.messenger.outgoing.send(message)
    }

    /**
     * Lets JavaScript in a WebView call this method, which forwards it to the delegate.
     */
    @JavascriptInterface
    override fun postMessage(command: String, payload: String) {
        delegate.postMessage(command, payload)
    }

    override fun state() = delegate.state
}
