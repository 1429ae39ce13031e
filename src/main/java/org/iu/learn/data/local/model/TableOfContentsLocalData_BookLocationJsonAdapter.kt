/*
 * Converts a book position, made of two required integers, between JSON and BookLocation. fromJson
 * scans the object's keys into nullable locals and skips unknown keys. After the closing brace it
 * builds the object only if both values were seen, and otherwise throws. toJson writes both keys
 * in order.
 */
package org.iu.learn.data.local.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.iu.learn.data.local.model.TableOfContentsLocalData.BookLocation

class TableOfContentsLocalData_BookLocationJsonAdapter(moshi: Moshi) : JsonAdapter<BookLocation>() {
    /**
     * selectName returns 0 for unitIndex and 1 for cycleIndex, which the when branches below rely
     * on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("unitIndex", "cycleIndex")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "unitIndex")

    override fun fromJson(reader: JsonReader): BookLocation {
        var unitIndex: Int? = null
        var cycleIndex: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for either index throws immediately instead of being treated as
                // missing.
                0 -> unitIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unitIndex", "unitIndex", reader)
                1 -> cycleIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cycleIndex", "cycleIndex", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Arguments are checked in order, so when both keys are absent the error names unitIndex.
        return BookLocation(
            unitIndex = unitIndex ?: throw Util.missingProperty("unitIndex", "unitIndex", reader),
            cycleIndex = cycleIndex ?: throw Util.missingProperty("cycleIndex", "cycleIndex", reader)
        )
    }

    /**
     * A null value is rejected rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: BookLocation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("unitIndex")
        intAdapter.toJson(writer, value.unitIndex)

        writer.name("cycleIndex")
        intAdapter.toJson(writer, value.cycleIndex)

        writer.endObject()
    }

    /**
     * 59 = 21 for the prefix + 37 for the qualified name + 1 for the parenthesis.
     */
    override fun toString(): String = buildString(59) {
        append("GeneratedJsonAdapter(")
        append("TableOfContentsLocalData.BookLocation")
        append(')')
    }
}
