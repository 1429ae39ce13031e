package org.iu.learn.ui.microapp

import android.webkit.JavascriptInterface

import androidx.lifecycle.ViewModel

import bridge.MicroAppContract
import bridge.MicroAppDelegate

import support.ViewModelSupport

class BasicMicroAppViewModel(private val delegate: MicroAppDelegate) : ViewModel(),
    MicroAppContract by delegate {

    init {
        delegate.host = ViewModelSupport.bind(this)
    }

    @JavascriptInterface
    override fun postMessage(command: String, payload: String) {
        delegate.postMessage(command, payload)
    }
}
