/*
 * Converts MicroAppInitialMessageData to and from a JSON object holding type, topic and a nested
 * payload object. The two strings share one String adapter. The payload is handed to the adapter
 * Moshi returns for MicroAppMessagePrefixParamsData, which reads and writes its inner keys. All
 * three fields are required: a JSON null throws while its key is read, and a missing key throws
 * after endObject. Unknown keys are skipped whole, including any nested values. toJson writes
 * type, topic and payload in that order and throws on a null message.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MicroAppInitialMessageDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MicroAppInitialMessageData>() {
    public override fun toString(): String =
        buildString(48) {
            append("GeneratedJsonAdapter")
            append('(')
            append("MicroAppInitialMessageData")
            append(')')
        }

    private val options: JsonReader.Options = JsonReader.Options.of("type", "topic", "payload")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "type")

    /**
     * This adapter is resolved once per adapter instance, so every fromJson and toJson call reuses
     * the same nested adapter.
     */
    private val prefixParamsAdapter:
        JsonAdapter<MicroAppInitialMessageData.MicroAppMessagePrefixParamsData> =
        moshi.adapter<MicroAppInitialMessageData.MicroAppMessagePrefixParamsData>(MicroAppInitialMessageData.MicroAppMessagePrefixParamsData::class.java,
            emptySet(), "payload")

    public override fun fromJson(reader: JsonReader): MicroAppInitialMessageData {
        var type: String? = null
        var topic: String? = null
        var payload: MicroAppInitialMessageData.MicroAppMessagePrefixParamsData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> topic = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topic", "topic", reader)
                2 -> payload = prefixParamsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("payload",
                    "payload", reader)
            }
        }
        reader.endObject()
        // Each elvis throws if its key never appeared, and the first missing field in declaration
        // order is the one reported.
        return MicroAppInitialMessageData(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            topic = topic ?: throw Util.missingProperty("topic", "topic", reader),
            payload = payload ?: throw Util.missingProperty("payload", "payload", reader)
        )
    }

    public override
        fun toJson(writer: JsonWriter, value_: MicroAppInitialMessageData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("topic")
        stringAdapter.toJson(writer, value_.topic)
        writer.name("payload")
        prefixParamsAdapter.toJson(writer, value_.payload)
        writer.endObject()
    }
}
