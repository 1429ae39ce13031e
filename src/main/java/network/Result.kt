package network

/** A backend call's outcome: its value, or why it failed. */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()

    data class Error(val error: ApiError) : Result<Nothing>()
}
