/*
 * Describes a remote payload in three nested levels: an AudioData holds Audio units, and each
 * Audio holds Cycle entries with a duration and url. Every property and every list element is
 * nullable, so a missing key or a JSON null yields null instead of failing.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AudioData(
    @Json(name = "audios")
    val audios: List<Audio?>?,
    @Json(name = "sourceId")
    val sourceId: String?,
    @Json(name = "thumbnailUrl")
    val thumbnailUrl: String?,
    @Json(name = "title")
    val title: String?
) {
    @JsonClass(generateAdapter = true)
    data class Audio(
        @Json(name = "cycles")
        val cycles: List<Cycle?>?,
        @Json(name = "title")
        val title: String?,
        @Json(name = "unitId")
        val unitId: String?
    ) {
        @JsonClass(generateAdapter = true)
        data class Cycle(
            @Json(name = "cycleId")
            val cycleId: String?,
            @Json(name = "duration")
            val duration: Long?,
            @Json(name = "title")
            val title: String?,
            @Json(name = "url")
            val url: String?
        )
    }
}
