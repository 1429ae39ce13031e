/*
 * Converts HostPropertiesChangedData to and from JSON with Moshi, reading and writing the data
 * string through a string adapter obtained from the given Moshi instance.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HostPropertiesChangedDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HostPropertiesChangedData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "data")

    /**
     * Reads an object in which data must appear with a string value. A null value throws at once,
     * and an absent key throws after the object closes. A repeated key keeps the last value, and
     * unknown keys are skipped, so {"data":"x","extra":1} yields data x.
     */
    override fun fromJson(reader: JsonReader): HostPropertiesChangedData {
        var data: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> data = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HostPropertiesChangedData(
            data ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    /**
     * A null value throws rather than writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: HostPropertiesChangedData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        stringAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(HostPropertiesChangedData)")
    }
}
