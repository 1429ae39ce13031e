/*
 * JSON model holding one required string under the key data.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HostPropertiesChangedData(@Json(name = "data") val data: String)
