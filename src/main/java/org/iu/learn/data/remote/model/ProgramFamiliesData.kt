/*
 * Holds the list of program family strings read from the "programFamilies" JSON key.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProgramFamiliesData(
    @Json(name = "programFamilies")
    val programFamilies: List<String?>?
)
