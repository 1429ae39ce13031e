/*
 * One entry point for pages: a command and its payload, both passed as strings.
 */
package webbridge

/** What a page in a WebView calls to send the app a message. */
interface JsBridge {
    fun postMessage(command: String, payload: String)
}
