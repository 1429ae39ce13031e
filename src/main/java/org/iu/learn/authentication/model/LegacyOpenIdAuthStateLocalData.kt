/*
 * Models an auth state kept as JSON: the last token response and the last authorization response,
 * which share one nullable record of token fields. The JSON keys are bound by the @Json names, so
 * renaming a Kotlin property leaves the stored format unchanged.
 */
package org.iu.learn.authentication.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LegacyOpenIdAuthStateLocalData(
    @Json(name = "mLastTokenResponse")
    val lastTokenResponse: LegacyOpenIdAuthStateResponse?,
    @Json(name = "lastAuthorizationResponse")
    val lastAuthorizationResponse: LegacyOpenIdAuthStateResponse?
) {

    @JsonClass(generateAdapter = true)
    data class LegacyOpenIdAuthStateResponse(
        @Json(name = "token_type")
        val tokenType: String?,
        @Json(name = "access_token")
        val accessToken: String?,
        @Json(name = "refresh_token")
        val refreshToken: String?,
        @Json(name = "id_token")
        val idToken: String?,
        @Json(name = "scope")
        val scope: String?,
        @Json(name = "expires_at")
        val expiresAt: Long?,
    )
}
