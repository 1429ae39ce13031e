package org.iu.learn.data.remote.model

import kd.Json
import kd.JsonClass

/**
 * Nullable so that a payload without showDiscovery, or with null there, still parses.
 */
@JsonClass(generateAdapter = true)
data class UserSettingsData(
    @Json(name = "showDiscovery") val showDiscovery: Boolean?
)
