/*
 * Models a snackbar error as either an API failure or a formatted string resource. Both carry a
 * key that lets a retry find its call.
 */
package model

import androidx.annotation.StringRes
import network.ApiError

/** An error to show in a snackbar; [key] names the call, so that its retry can run it again. */
sealed class SnackbarError {
    abstract val key: String

    data class Failure(override val key: String, val error: ApiError) : SnackbarError()

    data class Message(override val key: String, @StringRes val resId: Int, val formatArgs: List<Any> = emptyList()) : SnackbarError()
}
