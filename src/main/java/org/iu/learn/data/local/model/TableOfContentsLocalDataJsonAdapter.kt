/*
 * Reads and writes the root table-of-contents object key by key, using Moshi's streaming reader
 * and writer. One Sections adapter from the Moshi instance handles all three Sections fields, and
 * a boolean adapter handles the flag. fromJson first collects values into local variables while it
 * scans the keys. Only after the closing brace is consumed does it check the required value and
 * build the object.
 */
package org.iu.learn.data.local.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.iu.learn.data.local.model.TableOfContentsLocalData.Sections

class TableOfContentsLocalDataJsonAdapter(moshi: Moshi) : JsonAdapter<TableOfContentsLocalData>() {
    /**
     * The position of each key here is the index selectName returns: 0 frontmatter, 1 content, 2
     * hasBackmatter, 3 backmatter. Reordering this list means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("frontmatter", "content", "hasBackmatter", "backmatter")

    private val nullableSectionsAdapter: JsonAdapter<Sections?> = moshi.adapter(Sections::class.java, emptySet(), "frontmatter")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "hasBackmatter")

    override fun fromJson(reader: JsonReader): TableOfContentsLocalData {
        var frontmatter: Sections? = null
        var content: Sections? = null
        var hasBackmatter: Boolean? = null
        var backmatter: Sections? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may arrive in any order, and a repeated key overwrites the earlier value, so
            // {"content":A,"content":B} keeps B.
            when (reader.selectName(options)) {
                0 -> frontmatter = nullableSectionsAdapter.fromJson(reader)
                1 -> content = nullableSectionsAdapter.fromJson(reader)
                // An explicit JSON null here fails at once. An absent key is only caught after the
                // loop, by missingProperty.
                2 -> hasBackmatter = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasBackmatter", "hasBackmatter", reader)
                3 -> backmatter = nullableSectionsAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return TableOfContentsLocalData(
            frontmatter = frontmatter,
            content = content,
            hasBackmatter = hasBackmatter ?: throw Util.missingProperty("hasBackmatter", "hasBackmatter", reader),
            backmatter = backmatter
        )
    }

    /**
     * Writes all four keys in a fixed order. A null root value is rejected, so a call site that
     * can pass null needs nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: TableOfContentsLocalData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("frontmatter")
        nullableSectionsAdapter.toJson(writer, value.frontmatter)

        writer.name("content")
        nullableSectionsAdapter.toJson(writer, value.content)

        writer.name("hasBackmatter")
        booleanAdapter.toJson(writer, value.hasBackmatter)

        writer.name("backmatter")
        nullableSectionsAdapter.toJson(writer, value.backmatter)

        writer.endObject()
    }

    /**
     * 46 is the exact length of the result: 21 characters of prefix, 24 for the class name and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(")
        append("TableOfContentsLocalData")
        append(')')
    }
}
