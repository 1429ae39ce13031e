/*
 * Converts TableOfContentsData to and from JSON. The three section groups are parsed through one
 * shared Sections adapter, and the backmatter flag through a Boolean adapter. fromJson streams the
 * object, dispatches on the index selectName returns, skips unknown keys, and leaves absent keys
 * null. toJson writes all four keys back in a fixed order using the same two adapters.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TableOfContentsDataJsonAdapter(moshi: Moshi) : JsonAdapter<TableOfContentsData>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "backmatter",
        "hasBackmatter",
        "content",
        "frontmatter"
    )

    /**
     * One adapter is reused for backmatter, content and frontmatter because all three have the
     * Sections type. The "backmatter" argument is only the label used in lookup errors.
     */
    private val sectionsAdapter: JsonAdapter<TableOfContentsData.Sections?> =
        moshi.adapter<TableOfContentsData.Sections?>(
            TableOfContentsData.Sections::class.java,
            emptySet<Annotation?>(), "backmatter"
        )

    /**
     * Boolean::class.javaObjectType requests java.lang.Boolean, so the adapter's declared type
     * admits null.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(
        Boolean::class.javaObjectType,
        emptySet<Annotation?>(), "hasBackmatter"
    )

    override fun fromJson(reader: JsonReader): TableOfContentsData {
        var backmatter: TableOfContentsData.Sections? = null
        var hasBackmatter: Boolean? = null
        var content: TableOfContentsData.Sections? = null
        var frontmatter: TableOfContentsData.Sections? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> backmatter = sectionsAdapter.fromJson(reader)
                // hasBackmatter is taken from the JSON as given, and nothing here checks it
                // against whether a backmatter object was present.
                1 -> hasBackmatter = booleanAdapter.fromJson(reader)
                2 -> content = sectionsAdapter.fromJson(reader)
                3 -> frontmatter = sectionsAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TableOfContentsData(
            backmatter = backmatter,
            hasBackmatter = hasBackmatter,
            content = content,
            frontmatter = frontmatter
        )
    }

    override fun toJson(writer: JsonWriter, value: TableOfContentsData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("backmatter")
        sectionsAdapter.toJson(writer, value.backmatter)
        writer.name("hasBackmatter")
        booleanAdapter.toJson(writer, value.hasBackmatter)
        writer.name("content")
        sectionsAdapter.toJson(writer, value.content)
        writer.name("frontmatter")
        sectionsAdapter.toJson(writer, value.frontmatter)
        writer.endObject()
    }

    override fun toString(): String {
        // 41 = 21 for "GeneratedJsonAdapter(" + 19 for "TableOfContentsData" + 1 for the closing
        // parenthesis.
        return buildString(41) {
            append("GeneratedJsonAdapter(")
            append("TableOfContentsData")
            append(')')
        }
    }
}
