/*
 * Test helper that records sendResult() instead of delivering it; isSent tells a result sent as
 * null from no result sent at all.
 */
package androidx.media

/** A media browser's end of MediaBrowserServiceCompat.Result (whose constructor is package-private): keeps what the service sends. */
class SentResult<T> : MediaBrowserServiceCompat.Result<T>("test") {
    var isSent = false
        private set
    var sent: T? = null
        private set

    override fun sendResult(result: T?) {
        isSent = true
        sent = result
    }
}
