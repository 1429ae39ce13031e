/*
 * Success holds loaded data and Error an ApiError; because Error is a ResourceState<Nothing>, the
 * out variance lets it fit any T.
 */
package resource

import network.ApiError

/** Data that a use case loads: the data, or why loading failed. */
data class Resource<out T>(val state: ResourceState<T>)

sealed class ResourceState<out T> {
    data class Success<out T>(val data: T) : ResourceState<T>()

    data class Error(val error: ApiError) : ResourceState<Nothing>()
}
