/*
 * Moshi JSON model holding one required string read from key.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReadStoredDataPayloadData(
    @Json(name = "key") val key: String
)
