/*
 * Describes the table of contents as it is read from and written to JSON with Moshi. Front matter,
 * main content and back matter each hold an optional list of sections. Each section holds optional
 * entries, and both sections and entries may point at a book position. Every property has an
 * explicit @Json name equal to its Kotlin name, so renaming a Kotlin property leaves the JSON key
 * unchanged. The adapter classes in this package read and write these types.
 */
package org.iu.learn.data.local.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * hasBackmatter is the only required root field; any of the three Sections values may be null or
 * absent in the JSON.
 */
@JsonClass(generateAdapter = true)
data class TableOfContentsLocalData(
    @Json(name = "frontmatter") val frontmatter: Sections?,
    @Json(name = "content") val content: Sections?,
    @Json(name = "hasBackmatter") val hasBackmatter: Boolean,
    @Json(name = "backmatter") val backmatter: Sections?
) {

    @JsonClass(generateAdapter = true)
    data class Sections(
        @Json(name = "sections") val sections: List<Section>?
    ) {
        @JsonClass(generateAdapter = true)
        data class Section(
            @Json(name = "id") val id: String,
            @Json(name = "title") val title: String,
            @Json(name = "description") val description: String?,
            @Json(name = "isVisible") val isVisible: Boolean,
            @Json(name = "isNumbered") val isNumbered: Boolean,
            @Json(name = "numbering") val numbering: String?,
            @Json(name = "bookLocation") val bookLocation: BookLocation?,
            @Json(name = "imageHref") val imageHref: String?,
            @Json(name = "entries") val entries: List<Entry>?
        ) {
            @JsonClass(generateAdapter = true)
            data class Entry(
                @Json(name = "id") val id: String,
                @Json(name = "title") val title: String,
                @Json(name = "description") val description: String?,
                @Json(name = "isVisible") val isVisible: Boolean,
                @Json(name = "isNumbered") val isNumbered: Boolean,
                @Json(name = "numbering") val numbering: String?,
                @Json(name = "bookLocation") val bookLocation: BookLocation?
            )
        }
    }

    /**
     * Shared by Section and Entry. Both indices are required ints, and nothing here checks their
     * range.
     */
    @JsonClass(generateAdapter = true)
    data class BookLocation(
        @Json(name = "unitIndex") val unitIndex: Int,
        @Json(name = "cycleIndex") val cycleIndex: Int
    )
}
