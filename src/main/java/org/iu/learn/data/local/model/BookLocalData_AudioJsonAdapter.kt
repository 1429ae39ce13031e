/*
 * Converts BookLocalData.Audio to and from JSON with Moshi, and cycles, title and unitId are all
 * required. Reading walks the object once, matches each key against a fixed options table and
 * passes the value to a per-field delegate adapter. Values collect in local variables, and the
 * Audio is built only after the closing brace, so the keys may arrive in any order.
 */
package org.iu.learn.data.local.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class BookLocalData_AudioJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BookLocalData.Audio>() {
    /**
     * Each name's position in this list is its case number in the when of fromJson, so the list
     * order and the cases must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cycles", "title", "unitId")

    private val cyclesAdapter: JsonAdapter<List<BookLocalData.Audio.Cycle>> = moshi.adapter(Types.newParameterizedType(List::class.java,
            BookLocalData.Audio.Cycle::class.java), emptySet(), "cycles")

    private val titleAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "title")

    override fun fromJson(reader: JsonReader): BookLocalData.Audio {
        var cycles: List<BookLocalData.Audio.Cycle>? = null
        var title: String? = null
        var unitId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped along with their value; if a key appears twice,
            // the last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    cycles = cyclesAdapter.fromJson(reader) ?: throw unexpectedNull("cycles",
                        "cycles", reader)
                }
                1 -> {
                    title = titleAdapter.fromJson(reader) ?: throw unexpectedNull("title",
                        "title", reader)
                }
                2 -> {
                    // unitId reuses the String adapter built for title, since both are non-null
                    // strings.
                    unitId = titleAdapter.fromJson(reader) ?: throw unexpectedNull("unitId",
                        "unitId", reader)
                }
            }
        }
        reader.endObject()
        // An explicit JSON null has already failed with unexpectedNull; a key that never appeared
        // fails here with missingProperty.
        return BookLocalData.Audio(
            cycles = cycles ?: throw missingProperty("cycles", "cycles", reader),
            title = title ?: throw missingProperty("title", "title", reader),
            unitId = unitId ?: throw missingProperty("unitId", "unitId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: BookLocalData.Audio?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cycles")
        cyclesAdapter.toJson(writer, value.cycles)
        writer.name("title")
        titleAdapter.toJson(writer, value.title)
        writer.name("unitId")
        titleAdapter.toJson(writer, value.unitId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BookLocalData.Audio)"
}
