/*
 * Wraps a call's outcome as either Success with a value or Error with an ApiError, and Response
 * wraps one Result.
 */
package network

/** The outcome of a backend call: its value, or why it failed. */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()

    data class Error(val error: ApiError) : Result<Nothing>()
}

/** A backend call's outcome as a loader emits it. */
data class Response<out T>(val value: Result<T>)
