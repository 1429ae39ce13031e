/*
 * Converts one table-of-contents section, with its optional entry list and book position, between
 * JSON and Section. fromJson reads keys in any order into nullable locals. Nested values go to
 * adapters obtained from Moshi at construction: one for BookLocation and one for List<Entry>.
 * Unknown keys are skipped. Once the object is closed, id, title, isVisible and isNumbered must
 * have been seen, while the other five may be missing or null. toJson writes all nine keys in
 * declared order.
 */
package org.iu.learn.data.local.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.iu.learn.data.local.model.TableOfContentsLocalData.BookLocation
import org.iu.learn.data.local.model.TableOfContentsLocalData.Sections.Section

class TableOfContentsLocalData_Sections_SectionJsonAdapter(moshi: Moshi) : JsonAdapter<Section>() {
    /**
     * The position of each name here is the index selectName returns, from id at 0 through entries
     * at 8. Reordering this list means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "title",
        "description",
        "isVisible",
        "isNumbered",
        "numbering",
        "bookLocation",
        "imageHref",
        "entries"
    )

    /**
     * Serves both id and title; any null it yields is rejected by the checks in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Shared by description, numbering and imageHref; a null result is stored as is.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "description")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isVisible")
    private val nullableBookLocationAdapter: JsonAdapter<BookLocation?> = moshi.adapter(BookLocation::class.java, emptySet(), "bookLocation")
    /**
     * Element type Entry is nested in Section, so the parameterized List type is built explicitly
     * for Moshi to resolve.
     */
    private val nullableListOfEntryAdapter: JsonAdapter<List<Section.Entry>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Section.Entry::class.java),
        emptySet(),
        "entries"
    )

    /**
     * Example: {"id":"s1","title":"Intro","isVisible":true,"isNumbered":false,"extra":1} yields
     * Section("s1", "Intro", null, true, false, null, null, null, null). The extra key is skipped.
     */
    override fun fromJson(reader: JsonReader): Section {
        var id: String? = null
        var title: String? = null
        var description: String? = null
        var isVisible: Boolean? = null
        var isNumbered: Boolean? = null
        var numbering: String? = null
        var bookLocation: BookLocation? = null
        var imageHref: String? = null
        var entries: List<Section.Entry>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null in a required field throws here, reporting the reader's path; a
                // key that is missing entirely is detected only after the loop.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> description = nullableStringAdapter.fromJson(reader)
                3 -> isVisible = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isVisible", "isVisible", reader)
                4 -> isNumbered = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isNumbered", "isNumbered", reader)
                5 -> numbering = nullableStringAdapter.fromJson(reader)
                6 -> bookLocation = nullableBookLocationAdapter.fromJson(reader)
                7 -> imageHref = nullableStringAdapter.fromJson(reader)
                // entries stays null when the key is absent, but an empty JSON array gives an
                // empty list, so callers may see either.
                8 -> entries = nullableListOfEntryAdapter.fromJson(reader)
                -1 -> {
                    // An unmatched name is not consumed by selectName, so it is skipped before its
                    // value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Must run before the required checks below, so that the whole object has been consumed
        // even when construction then fails.
        reader.endObject()

        // Required fields are checked in argument order, so if id and title are both absent the
        // error names id.
        return Section(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            description = description,
            isVisible = isVisible ?: throw Util.missingProperty("isVisible", "isVisible", reader),
            isNumbered = isNumbered ?: throw Util.missingProperty("isNumbered", "isNumbered", reader),
            numbering = numbering,
            bookLocation = bookLocation,
            imageHref = imageHref,
            entries = entries
        )
    }

    /**
     * Null input is rejected. Optional properties are still handed to their nullable adapters when
     * null, so every key is emitted in order.
     */
    override fun toJson(writer: JsonWriter, value: Section?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)

        writer.name("title")
        stringAdapter.toJson(writer, value.title)

        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)

        writer.name("isVisible")
        booleanAdapter.toJson(writer, value.isVisible)

        writer.name("isNumbered")
        booleanAdapter.toJson(writer, value.isNumbered)

        writer.name("numbering")
        nullableStringAdapter.toJson(writer, value.numbering)

        writer.name("bookLocation")
        nullableBookLocationAdapter.toJson(writer, value.bookLocation)

        writer.name("imageHref")
        nullableStringAdapter.toJson(writer, value.imageHref)

        writer.name("entries")
        nullableListOfEntryAdapter.toJson(writer, value.entries)

        writer.endObject()
    }

    /**
     * 63 = 21 + 41 + 1 characters.
     */
    override fun toString(): String = buildString(63) {
        append("GeneratedJsonAdapter(")
        append("TableOfContentsLocalData.Sections.Section")
        append(')')
    }
}
