/*
 * Moshi JSON model pairing a required data string with a required list of feature strings.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IUConnectingSuccessPayloadData(
    @Json(name = "data") val data: String,
    @Json(name = "supportedFeatures") val supportedFeatures: List<String>
)
