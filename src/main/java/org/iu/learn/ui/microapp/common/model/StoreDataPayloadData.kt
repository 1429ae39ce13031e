/*
 * Moshi JSON model pairing two required strings, read from key and value.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StoreDataPayloadData(
    @Json(name = "key") val key: String,
    @Json(name = "value") val value: String
)
