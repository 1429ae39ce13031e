/*
 * Holds an event's required name and an optional payload map that defaults to null.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackEventData(
    @Json(name = "name") val name: String,
    @Json(name = "payload") val payload: Map<String, Any>? = null,
)
