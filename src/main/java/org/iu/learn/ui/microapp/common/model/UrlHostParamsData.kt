/*
 * Host settings as JSON: hostId, clientPostMessageEndpoint, fontSize, language and region strings
 * plus isDarkMode and isOffline flags, all required with no defaults.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UrlHostParamsData(
    @Json(name = "hostId") val hostId: String,
    @Json(name = "clientPostMessageEndpoint") val clientPostMessageEndpoint: String,
    @Json(name = "fontSize") val fontSize: String,
    @Json(name = "isDarkMode") val isDarkMode: Boolean,
    @Json(name = "language") val language: String,
    @Json(name = "region") val region: String,
    @Json(name = "isOffline") val isOffline: Boolean,
)
