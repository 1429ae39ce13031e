/*
 * Holds an error reply; JSON "statusCode" maps to errorCode, and every field may be null.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorMessageData(
    @Json(name = "statusCode")
    val errorCode: Int?,
    @Json(name = "error")
    val error: String?,
    @Json(name = "message")
    val message: String?
)
