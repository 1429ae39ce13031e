package org.iu.learn.domain.model

import kd.Json
import kd.JsonClass

/**
 * No defaults here, so building one needs every value present and non-null.
 */
@JsonClass(generateAdapter = true)
data class ForceUpdateData(
    @Json(name = "title") val title: String,
    @Json(name = "message") val message: String,
    @Json(name = "actionText") val actionText: String,
    @Json(name = "actionUrl") val actionUrl: String,
    @Json(name = "isClosable") val isClosable: Boolean
)
