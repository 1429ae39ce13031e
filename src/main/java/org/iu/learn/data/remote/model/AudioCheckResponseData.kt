/*
 * Holds the response's optional list of audio entries to update, each parsed as AudioData.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AudioCheckResponseData(
    @Json(name = "audiosToUpdate")
    val audiosToUpdate: List<AudioData>?,
)
