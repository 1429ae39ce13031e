/*
 * Holds the Policy, Signature and Key-Pair-Id values read from JSON, each optional and kept as a
 * raw string.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssetsUrlData(
    @Json(name = "Policy") val policy: String?,
    @Json(name = "Signature") val signature: String?,
    @Json(name = "Key-Pair-Id") val keyPairId: String?,
)
