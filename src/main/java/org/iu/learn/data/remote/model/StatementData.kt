/*
 * Pairs a resource string with an optional condition, read from the capitalised JSON keys
 * "Resource" and "Condition".
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatementData(
    @Json(name = "Resource")
    val resource: String?,
    @Json(name = "Condition")
    val condition: ConditionData?
)
