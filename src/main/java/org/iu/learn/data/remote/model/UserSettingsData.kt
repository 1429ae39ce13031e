/*
 * Holds the optional showDiscovery flag from JSON, and an absent or null field stays null.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSettingsData(
    @Json(name = "showDiscovery") val showDiscovery: Boolean?
)
