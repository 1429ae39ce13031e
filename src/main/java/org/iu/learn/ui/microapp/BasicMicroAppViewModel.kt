/*
 * Exposes MicroAppBridge by forwarding every call to the injected delegate, whose scope is bound
 * to this ViewModel during construction.
 */
package org.iu.learn.ui.microapp

import android.webkit.JavascriptInterface

import androidx.lifecycle.ViewModel

import microapp.MicroAppBridge
import microapp.MicroAppBridgeDelegate

import support.ViewModelSupport
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class BasicMicroAppViewModel @Inject constructor(val delegate: MicroAppBridgeDelegate) : ViewModel(),
    MicroAppBridge by delegate {

    init {
        delegate.scope = ViewModelSupport.bind(this)
    }

    /**
     * Overridden explicitly so the method carries the annotation WebView requires before
     * JavaScript can call it.
     */
    @JavascriptInterface
    override fun postMessage(command: String, payload: String) {
        delegate.postMessage(command, payload)
    }
}
