/*
 * Converts MicroAppMessagePrefixParamsData to and from a JSON object whose keys differ from the
 * Kotlin names: name maps to clientName, and messagePrefix maps to prefix. Both are required
 * strings read through one shared String adapter. fromJson collects them in any order, skips
 * unknown keys and builds the object only after endObject. toJson writes name, then messagePrefix.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MicroAppInitialMessageData_MicroAppMessagePrefixParamsDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MicroAppInitialMessageData.MicroAppMessagePrefixParamsData>() {
    public override fun toString(): String =
        buildString(80) {
            append("GeneratedJsonAdapter")
            append('(')
            append("MicroAppInitialMessageData.MicroAppMessagePrefixParamsData")
            append(')')
        }

    /**
     * The options hold the JSON names, not the property names, so index 0 is name and index 1 is
     * messagePrefix.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "messagePrefix")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "clientName")

    public override fun fromJson(reader: JsonReader):
        MicroAppInitialMessageData.MicroAppMessagePrefixParamsData {
        var clientName: String? = null
        var prefix: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // Error messages pass both the property name and the JSON key, so a null under
                // name reports both clientName and name.
                0 -> clientName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientName",
                    "name", reader)
                1 -> prefix = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prefix", "messagePrefix",
                    reader)
            }
        }
        reader.endObject()
        return MicroAppInitialMessageData.MicroAppMessagePrefixParamsData(
            clientName = clientName ?: throw Util.missingProperty("clientName", "name", reader),
            prefix = prefix ?: throw Util.missingProperty("prefix", "messagePrefix", reader)
        )
    }

    public override
        fun toJson(writer: JsonWriter,
        value_: MicroAppInitialMessageData.MicroAppMessagePrefixParamsData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.clientName)
        writer.name("messagePrefix")
        stringAdapter.toJson(writer, value_.prefix)
        writer.endObject()
    }
}
