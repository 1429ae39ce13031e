/*
 * Writes debug messages and warning throwables to Logcat under one tag.
 */
package logging

import android.util.Log

/** The app's debug log. */
object AppLogger {
    private const val TAG = "IULearn"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun log(throwable: Throwable) {
        Log.w(TAG, throwable)
    }
}
