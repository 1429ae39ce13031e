/*
 * Describes a discovery search request made of a search term, a highlight tag, two integer limits
 * and a nested object of four boolean flags. Every property is non-null, so decoding fails if any
 * of them is missing or null.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiscoverySearchRequestData(
    @Json(name = "filters") val filters: Filters,
    @Json(name = "highlightTag") val highlightTag: String,
    @Json(name = "limit") val limit: Int,
    @Json(name = "searchTerm") val searchTerm: String,
    @Json(name = "videoLimit") val videoLimit: Int
) {
    @JsonClass(generateAdapter = true)
    data class Filters(
        @Json(name = "cycleResults") val cycleResults: Boolean,
        @Json(name = "keywordResults") val keywordResults: Boolean,
        @Json(name = "questionResults") val questionResults: Boolean,
        @Json(name = "videoResults") val videoResults: Boolean
    )
}
