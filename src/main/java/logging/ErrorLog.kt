/*
 * Sends unexpected-state messages to Sentry as captured messages.
 */
package logging

import io.sentry.Sentry

/** Reports what should not happen to the error reporting service (Sentry). */
object ErrorLog {
    fun report(message: String) {
        Sentry.captureMessage(message)
    }
}
