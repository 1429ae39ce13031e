/*
 * Declares what a micro app bridge adds to JsBridge: sending a message to the page, and a state
 * flow that follows the page's name and latest message.
 */
package microapp

import kotlinx.coroutines.flow.StateFlow
import org.iu.learn.ui.microapp.common.model.MicroAppApiMessage
import webbridge.JsBridge

/** The two-way channel between the app and a micro app in a WebView. */
interface MicroAppBridge : JsBridge {
    fun sendMessage(message: MicroAppApiMessage)

    fun state(): StateFlow<MicroAppState>
}

/** How far the micro app has come: [name] is set once it introduced itself. */
data class MicroAppState(val name: String? = null, val lastMessage: MicroAppApiMessage? = null)
