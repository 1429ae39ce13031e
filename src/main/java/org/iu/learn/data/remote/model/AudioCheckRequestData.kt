/*
 * Describes a request body that lists the audio sources to check. Each entry has a source id and a
 * list of cycle ids, and every field is required.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AudioCheckRequestData(
    @Json(name = "toCheck") val toCheck: List<AudioCheckData>,
) {
    @JsonClass(generateAdapter = true)
    data class AudioCheckData(
        @Json(name = "sourceId") val sourceId: String,
        @Json(name = "cycleIds") val cycleIds: List<String>,
    )
}
