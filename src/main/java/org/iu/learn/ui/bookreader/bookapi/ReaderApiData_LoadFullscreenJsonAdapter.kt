/*
 * Converts LoadFullscreen to and from a JSON object with the keys content and assetBasePath. Both
 * are required strings read through one shared String adapter. fromJson builds the value directly
 * with no default handling. A JSON null for either key throws unexpectedNull as soon as it is
 * read, and an absent key throws missingProperty once the object has ended. Unknown keys are
 * skipped.
 */
package org.iu.learn.ui.bookreader.bookapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData.LoadFullscreen

/**
 * A moshi adapter for the [LoadFullscreen] class.
 */
class ReaderApiData_LoadFullscreenJsonAdapter(moshi: Moshi) : JsonAdapter<LoadFullscreen>() {

    /**
     * A name's position in this list is its branch number in fromJson: 0 for content, 1 for
     * assetBasePath.
     */
    private val options = JsonReader.Options.of(
        "content",
        "assetBasePath",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "content",
    )

    /**
     * Capacity 50 equals the finished length: 21 + 28 + 1 characters.
     */
    override fun toString() = buildString(50) {
        append("GeneratedJsonAdapter(")
        append("ReaderApiData.LoadFullscreen")
        append(')')
    }

    override fun fromJson(reader: JsonReader): LoadFullscreen {
        reader.beginObject()

        var content: String? = null
        var assetBasePath: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> content = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "content",
                    "content",
                    reader,
                )

                1 -> assetBasePath = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "assetBasePath",
                    "assetBasePath",
                    reader,
                )
            }
        }

        reader.endObject()

        return LoadFullscreen(
            content = content ?: throw missingProperty("content", "content", reader),
            assetBasePath = assetBasePath ?: throw missingProperty("assetBasePath", "assetBasePath", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: LoadFullscreen?) {
        if (value == null) {
            // A null value throws; callers that must write null wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("assetBasePath")
        stringAdapter.toJson(writer, value.assetBasePath)
        writer.endObject()
    }
}
