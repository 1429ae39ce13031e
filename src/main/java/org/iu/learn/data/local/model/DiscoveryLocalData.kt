/*
 * A Moshi-serialised tree of competence areas, each holding a name and a list of course entries.
 */
package org.iu.learn.data.local.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiscoveryLocalData(
    val areaOfCompetences: List<AreaOfCompetenceLocalData>
) {

    @JsonClass(generateAdapter = true)
    data class AreaOfCompetenceLocalData(
        val name: String,
        val courses: List<DiscoveryCourseLocalData>
    ) {

        @JsonClass(generateAdapter = true)
        data class DiscoveryCourseLocalData(
            @Json(name = "sourceId") val sourceId: String,
            @Json(name = "title") val title: String,
            @Json(name = "coverImageUrl") val coverImageUrl: String
        )
    }
}
