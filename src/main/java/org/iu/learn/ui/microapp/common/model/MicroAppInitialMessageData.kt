/*
 * Moshi JSON model for a message with a required nested payload object, whose JSON keys name and
 * messagePrefix map to the properties clientName and prefix.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MicroAppInitialMessageData(
    @Json(name = "type") val type: String,
    @Json(name = "topic") val topic: String,
    @Json(name = "payload") val payload: MicroAppMessagePrefixParamsData
) {
    @JsonClass(generateAdapter = true)
    data class MicroAppMessagePrefixParamsData(
        @Json(name = "name") val clientName: String,
        @Json(name = "messagePrefix") val prefix: String
    )
}
