package org.iu.learn.ui.microapp.common.model

import moshi.Json
import moshi.JsonClass

/**
 * A single required key. Unknown fields in the input are skipped while reading.
 */
@JsonClass(generateAdapter = true)
data class ReadStoredDataPayloadData(
    @Json(name = "key") val key: String
)
