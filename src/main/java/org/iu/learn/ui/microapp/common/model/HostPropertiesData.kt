/*
 * JSON model of the host properties: font size, language, region, two flags and a nested user
 * record. Every field is required and non-null.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HostPropertiesData(
    @Json(name = "fontSize") val fontSize: String,
    @Json(name = "isDarkMode") val isDarkMode: Boolean,
    @Json(name = "language") val language: String,
    @Json(name = "region") val region: String,
    @Json(name = "isOffline") val isOffline: Boolean,
    @Json(name = "user") val user: UserData
) {
    /**
     * User record nested under the user key; all five of its string fields are required.
     */
    @JsonClass(generateAdapter = true)
    data class UserData(
        @Json(name = "accountId") val accountId: String,
        @Json(name = "email") val email: String,
        @Json(name = "firstName") val firstName: String,
        @Json(name = "fullName") val fullName: String,
        @Json(name = "lastName") val lastName: String,
    )
}
