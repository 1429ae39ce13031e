/*
 * Reads and writes ReaderApiData.ChangeSettings.BionicReading as a JSON object with a boolean
 * isEnabled and an integer fixationPoint. Both fields are required, so no presence mask or
 * reflective constructor is needed. fromJson collects the two values, calls the constructor
 * directly and returns a non-nullable result.
 */
package org.iu.learn.ui.bookreader.bookapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReaderApiData_ChangeSettings_BionicReadingJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReaderApiData.ChangeSettings.BionicReading>() {
    private val options: JsonReader.Options = JsonReader.Options.of("isEnabled", "fixationPoint")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isEnabled")
    private val integerAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "fixationPoint")

    /**
     * Capacity 64 equals the 21-character prefix, plus the 42-character type name, plus the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(64) {
        append("GeneratedJsonAdapter(").append("ReaderApiData.ChangeSettings.BionicReading").append(')')
    }

    override fun toJson(writer: JsonWriter, value_: ReaderApiData.ChangeSettings.BionicReading?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("isEnabled")
        booleanAdapter.toJson(writer, value_.isEnabled)

        writer.name("fixationPoint")
        integerAdapter.toJson(writer, value_.fixationPoint)

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ReaderApiData.ChangeSettings.BionicReading {
        reader.beginObject()

        var isEnabled: Boolean? = null
        var fixationPoint: Int? = null

        // Unrecognised keys are skipped, and a repeated key overwrites the earlier value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for either field fails at once with unexpectedNull, which
                    // reports the property name, the JSON name and the reader's path.
                    isEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEnabled",
                            "isEnabled", reader)
                }

                1 -> {
                    fixationPoint = integerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fixationPoint",
                            "fixationPoint", reader)
                }
            }
        }
        reader.endObject()
        // Checks run in declaration order, so an object missing both keys reports isEnabled first;
        // for example, an object holding only fixationPoint 3 fails on isEnabled.
        return ReaderApiData.ChangeSettings.BionicReading(
            isEnabled = isEnabled ?: throw Util.missingProperty("isEnabled",
                    "isEnabled", reader),
            fixationPoint = fixationPoint ?: throw Util.missingProperty("fixationPoint", "fixationPoint",
                    reader),
        )
    }
}
