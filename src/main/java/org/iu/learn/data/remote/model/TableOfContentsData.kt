/*
 * Models a table-of-contents payload: three optional groups of sections (frontmatter, content,
 * backmatter) and a flag saying whether backmatter exists. Each group holds an ordered list of
 * sections, and each section holds an ordered list of entries. Every property and list element is
 * nullable, so any key may be absent or null in the JSON without construction failing.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi finds this type's adapter by class name, so renaming
 * TableOfContentsDataJsonAdapter breaks that lookup.
 */
@JsonClass(generateAdapter = true)
data class TableOfContentsData(
    @Json(name = "backmatter")
    val backmatter: Sections?,
    @Json(name = "hasBackmatter")
    val hasBackmatter: Boolean?,
    @Json(name = "content")
    val content: Sections?,
    @Json(name = "frontmatter")
    val frontmatter: Sections?
) {
    @JsonClass(generateAdapter = true)
    data class Sections(
        @Json(name = "sections")
        val sections: List<Section?>?
    ) {
        @JsonClass(generateAdapter = true)
        data class Section(
            @Json(name = "description")
            val description: String?,
            @Json(name = "entries")
            val entries: List<Entry?>?,
            @Json(name = "id")
            val id: String?,
            @Json(name = "imageHref")
            val imageHref: String?,
            @Json(name = "isNumbered")
            val isNumbered: Boolean?,
            @Json(name = "isVisible")
            val isVisible: Boolean?,
            @Json(name = "numbering")
            val numbering: String?,
            @Json(name = "title")
            val title: String?
        ) {
            /**
             * Entry has the same fields as Section apart from entries and imageHref, so nesting
             * stops at this level.
             */
            @JsonClass(generateAdapter = true)
            data class Entry(
                @Json(name = "description")
                val description: String?,
                @Json(name = "id")
                val id: String?,
                @Json(name = "isNumbered")
                val isNumbered: Boolean?,
                @Json(name = "isVisible")
                val isVisible: Boolean?,
                @Json(name = "numbering")
                val numbering: String?,
                @Json(name = "title")
                val title: String?
            )
        }
    }
}
