/*
 * Holds the DateLessThanData read from the JSON key "DateLessThan", or null when that key is
 * absent.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConditionData(
  @Json(name = "DateLessThan")
    val dateLessThan: DateLessThanData?
)
