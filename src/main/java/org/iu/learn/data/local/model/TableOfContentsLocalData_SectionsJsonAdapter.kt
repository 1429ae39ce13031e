/*
 * Reads and writes the wrapper object that holds one part's list of sections. The list itself goes
 * to a Moshi adapter for List<Section>, which reads each element. This class only walks the
 * surrounding object and skips every key other than sections.
 */
package org.iu.learn.data.local.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.iu.learn.data.local.model.TableOfContentsLocalData.Sections

class TableOfContentsLocalData_SectionsJsonAdapter(moshi: Moshi) : JsonAdapter<Sections>() {
    private val options: JsonReader.Options = JsonReader.Options.of("sections")

    /**
     * Types.newParameterizedType builds the List<Section> type, so Moshi can supply a list adapter
     * for the Section elements.
     */
    private val nullableListOfSectionAdapter: JsonAdapter<List<Sections.Section>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Sections.Section::class.java),
        emptySet(),
        "sections"
    )

    override fun fromJson(reader: JsonReader): Sections {
        var sections: List<Sections.Section>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> sections = nullableListOfSectionAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Nothing is required: {} yields Sections(null), and an explicit null for sections gives
        // the same result.
        return Sections(sections)
    }

    /**
     * Null input throws, so a nullable Sections must be written through nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: Sections?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("sections")
        nullableListOfSectionAdapter.toJson(writer, value.sections)

        writer.endObject()
    }

    /**
     * 55 = 21 + 33 + 1 characters.
     */
    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(")
        append("TableOfContentsLocalData.Sections")
        append(')')
    }
}
