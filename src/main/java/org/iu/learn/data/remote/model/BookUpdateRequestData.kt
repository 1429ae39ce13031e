/*
 * Holds a nullable list of DownloadedBookData entries, each with four nullable strings mapped to
 * JSON keys of the same names. @JsonClass(generateAdapter = true) makes Moshi look up the matching
 * ...JsonAdapter class instead of using reflection.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BookUpdateRequestData(
  @Json(name = "downloadedBooks")
    val downloadedBooks: List<DownloadedBookData>?
) {
  @JsonClass(generateAdapter = true)
  data class DownloadedBookData(
    @Json(name = "contentVersion")
        val contentVersion: String?,
    @Json(name = "mefConverterVersion")
        val mefConverterVersion: String?,
    @Json(name = "rendererVersion")
        val rendererVersion: String?,
    @Json(name = "sourceId")
        val sourceId: String?
  )
}
