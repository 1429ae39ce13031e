package org.iu.learn.ui.microapp.common.model

import moshi.Json
import moshi.JsonClass

/**
 * Both fields are required and non-null; reading fails if either is missing or JSON null.
 */
@JsonClass(generateAdapter = true)
data class IUConnectingSuccessPayloadData(
    @Json(name = "data") val data: String,
    @Json(name = "supportedFeatures") val supportedFeatures: List<String>
)
