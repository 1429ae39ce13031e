/*
 * Holds one module director's description lines, image URL, name and source image path as read
 * from JSON, each possibly null.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModuleDirectorData(
    @Json(name = "description")
    val description: List<String?>?,
    @Json(name = "imageUrl")
    val imageUrl: String?,
    @Json(name = "name")
    val name: String?,
    @Json(name = "sourceImagePath")
    val sourceImagePath: String?
)
