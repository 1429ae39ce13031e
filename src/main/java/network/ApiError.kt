/*
 * Classifies failed calls: any HTTP status, a 404, or anything else.
 */
package network

/** Why a backend call failed. */
sealed class ApiError {
    data class HttpError(val code: Int) : ApiError()

    object NotFound : ApiError()

    object Unknown : ApiError()
}
