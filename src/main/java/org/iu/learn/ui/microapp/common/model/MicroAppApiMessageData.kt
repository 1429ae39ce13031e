package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.iu.learn.util.RawJsonString

/**
 * Wrapper for a micro app message; the payload is kept as raw JSON text.
 */
@JsonClass(generateAdapter = true)
data class MicroAppApiMessageData(
    @Json(name = "type") val type: String,
    @Json(name = "id") val id: String,
    @Json(name = "topic") val topic: String,
    @Json(name = "payload") @RawJsonString val payload: String?
)
