/*
 * Converts JSON objects to and from TableOfContentsLocalData.Sections.Section.Entry using Moshi's
 * streaming reader and writer. fromJson reads the fields in any order into local variables, then
 * checks the required ones before building the entry. toJson always writes all seven names in a
 * fixed order. The four delegate adapters are built once from the Moshi instance and reused across
 * calls.
 */
package org.iu.learn.data.local.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TableOfContentsLocalData_Sections_Section_EntryJsonAdapter(moshi: Moshi) : JsonAdapter<TableOfContentsLocalData.Sections.Section.Entry>() {
    /**
     * Field order here is the index contract for the when branches in fromJson: "id" is 0 and
     * "bookLocation" is 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "description",
        "isVisible", "isNumbered", "numbering", "bookLocation")

    /**
     * Also reused for title, since both are required non-null strings.
     */
    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Shared by description and numbering, which may both be null.
     */
    private val descriptionAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "description")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isVisible")

    private val bookLocationAdapter: JsonAdapter<TableOfContentsLocalData.BookLocation?> = moshi.adapter(TableOfContentsLocalData.BookLocation::class.java, emptySet(), "bookLocation")

    override fun toString(): String = buildString(69) { append("GeneratedJsonAdapter(").append("TableOfContentsLocalData.Sections.Section.Entry").append(')') }

    override fun fromJson(reader: JsonReader): TableOfContentsLocalData.Sections.Section.Entry {
        reader.beginObject()
        var id: String? = null
        var title: String? = null
        var description: String? = null
        var isVisible: Boolean? = null
        var isNumbered: Boolean? = null
        var numbering: String? = null
        var bookLocation: TableOfContentsLocalData.BookLocation? = null
        while (reader.hasNext()) {
        	// selectName returns this option's index, or -1 for any name not listed.
        	when (reader.selectName(options)) {
                -1 -> {
                    // An unmatched name is not consumed by selectName, so both the name and its
                    // value must be skipped to keep the reader in step.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a required field fails here, before the missing-field
                // checks.
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                // A null value is kept, and a repeated key overwrites the earlier value.
                2 -> description = descriptionAdapter.fromJson(reader)
                3 -> isVisible = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isVisible", "isVisible", reader)
                4 -> isNumbered = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isNumbered", "isNumbered", reader)
                5 -> numbering = descriptionAdapter.fromJson(reader)
                6 -> bookLocation = bookLocationAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // A required field that never appeared throws here; for example, an object with id, title
        // and isVisible but no isNumbered fails at the isNumbered check.
        id = id ?: throw Util.missingProperty("id", "id", reader)
        title = title ?: throw Util.missingProperty("title", "title", reader)
        isVisible = isVisible ?: throw Util.missingProperty("isVisible", "isVisible", reader)
        isNumbered = isNumbered ?: throw Util.missingProperty("isNumbered", "isNumbered", reader)
        return TableOfContentsLocalData.Sections.Section.Entry(
            id = id,
            title = title,
            description = description,
            isVisible = isVisible,
            isNumbered = isNumbered,
            numbering = numbering,
            bookLocation = bookLocation
        )
    }

    override fun toJson(writer: JsonWriter, value_: TableOfContentsLocalData.Sections.Section.Entry?) {
        // A null entry is rejected rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("title")
        idAdapter.toJson(writer, value_.title)
        writer.name("description")
        // Nullable fields are still handed to their adapters, so null values are written too.
        descriptionAdapter.toJson(writer, value_.description)
        writer.name("isVisible")
        booleanAdapter.toJson(writer, value_.isVisible)
        writer.name("isNumbered")
        booleanAdapter.toJson(writer, value_.isNumbered)
        writer.name("numbering")
        descriptionAdapter.toJson(writer, value_.numbering)
        writer.name("bookLocation")
        bookLocationAdapter.toJson(writer, value_.bookLocation)
        writer.endObject()
    }
}
