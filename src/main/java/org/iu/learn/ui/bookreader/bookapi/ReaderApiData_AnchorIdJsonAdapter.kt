/*
 * Reads and writes ReaderApiData.AnchorId as a JSON object with one string field, anchorId, using
 * Moshi's String adapter for the value. Unknown keys are skipped while reading. A missing anchorId
 * is handled by calling, through reflection, the constructor that takes an extra mask and marker,
 * so the class supplies its own default.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReaderApiData_AnchorIdJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReaderApiData.AnchorId>() {
    private val options: JsonReader.Options = JsonReader.Options.of("anchorId")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "anchorId")

    @Volatile
    private var constructorRef: Constructor<ReaderApiData.AnchorId>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ReaderApiData.AnchorId").append(')')
    }

    override fun toJson(writer: JsonWriter, value_: ReaderApiData.AnchorId?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("anchorId")
        stringAdapter.toJson(writer, value_.anchorId)

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ReaderApiData.AnchorId? {
        reader.beginObject()

        var anchorId: String? = null

        var mask0 = -1
        // Keys are matched against options, and -1 means an unrecognised name; its name and value
        // are both skipped so reading continues with the next key.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    anchorId = stringAdapter.fromJson(reader)

                    // A duplicate anchorId key overwrites the earlier value, and clearing a bit
                    // that is already cleared changes nothing.
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
            }
        }
        reader.endObject()
        // Example: an object with anchorId set to a1 leaves mask0 at -2 and takes this branch,
        // while an empty object leaves -1 and falls through to the reflective path.
        return if (mask0 == -2) {
            ReaderApiData.AnchorId(
                anchorId = anchorId,
            )
        } else {
            // Some properties were absent: the synthetic constructor applies their defaults
            val localConstructor: Constructor<ReaderApiData.AnchorId> =
                this.constructorRef ?: ReaderApiData.AnchorId::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(
                anchorId,
                mask0,
                null
            )
        }
    }
}
