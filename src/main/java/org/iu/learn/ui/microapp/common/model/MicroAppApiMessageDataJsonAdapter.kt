/*
 * Converts MicroAppApiMessageData to and from a JSON object keyed type, id, topic and payload. One
 * plain String adapter serves the three required fields. The payload goes through the String
 * adapter that Moshi resolves for the RawJsonString qualifier, so that qualified adapter, not this
 * class, decides its text form. fromJson gathers values into locals in any key order, skips
 * unknown keys and checks the required fields only after endObject. toJson always writes all four
 * keys in declaration order.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.iu.learn.util.RawJsonString

class MicroAppApiMessageDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MicroAppApiMessageData>() {
    public override fun toString(): String =
        buildString(44) {
            append("GeneratedJsonAdapter")
            append('(')
            append("MicroAppApiMessageData")
            append(')')
        }

    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "topic", "payload")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "type")

    /**
     * Passing the qualifier set makes Moshi pick the adapter for RawJsonString-qualified Strings
     * instead of the plain String adapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, setOf(RawJsonString()),
            "payload")

    public override fun fromJson(reader: JsonReader): MicroAppApiMessageData {
        var type: String? = null
        var id: String? = null
        var topic: String? = null
        var payload: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> topic = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topic", "topic", reader)
                // There is no null check here, so both a JSON null and an absent payload key leave
                // payload as null, which the constructor accepts.
                3 -> payload = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return MicroAppApiMessageData(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            topic = topic ?: throw Util.missingProperty("topic", "topic", reader),
            payload = payload
        )
    }

    public override fun toJson(writer: JsonWriter, value_: MicroAppApiMessageData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("topic")
        stringAdapter.toJson(writer, value_.topic)
        writer.name("payload")
        nullableStringAdapter.toJson(writer, value_.payload)
        writer.endObject()
    }
}
