/*
 * Moshi-mapped record of five JSON fields, all required and non-null: four strings, among them an
 * action label and URL, plus isClosable.
 */
package org.iu.learn.domain.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ForceUpdateData(
    @Json(name = "title") val title: String,
    @Json(name = "message") val message: String,
    @Json(name = "actionText") val actionText: String,
    @Json(name = "actionUrl") val actionUrl: String,
    @Json(name = "isClosable") val isClosable: Boolean
)
