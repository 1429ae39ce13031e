/*
 * Reads and writes ForceUpdateData as a JSON object for Moshi. fromJson matches each key against
 * options and decodes known values with one shared string adapter or with the boolean adapter. It
 * skips unknown keys and builds the object only once every field has been seen. toJson writes all
 * five fields in a fixed order. Both adapters are obtained from the Moshi instance once, at
 * construction, and reused on every call.
 */
package org.iu.learn.domain.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ForceUpdateDataJsonAdapter(moshi: Moshi) : JsonAdapter<ForceUpdateData>() {

    /**
     * Order matters: selectName returns the index into this list, so the when branches in fromJson
     * must keep the same numbering.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title",
        "message",
        "actionText",
        "actionUrl",
        "isClosable",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "title"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java, emptySet(), "isClosable"
    )

    override fun fromJson(reader: JsonReader): ForceUpdateData {
        var title: String? = null
        var message: String? = null
        var actionText: String? = null
        var actionUrl: String? = null
        var isClosable: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped together with their whole value; a repeated
            // known key simply overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a field fails at once, before the object is
                    // closed, rather than being treated as missing.
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "title", "title", reader)
                }
                1 -> {
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "message", "message", reader)
                }
                2 -> {
                    actionText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "actionText", "actionText", reader)
                }
                3 -> {
                    actionUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "actionUrl", "actionUrl", reader)
                }
                4 -> {
                    isClosable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isClosable", "isClosable", reader)
                }
            }
        }
        reader.endObject()

        // A key that never appeared leaves its local variable null, so construction fails, naming
        // the first missing field in declaration order.
        return ForceUpdateData(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            message = message ?: throw Util.missingProperty("message", "message", reader),
            actionText = actionText ?: throw Util.missingProperty("actionText", "actionText", reader),
            actionUrl = actionUrl ?: throw Util.missingProperty("actionUrl", "actionUrl", reader),
            isClosable = isClosable ?: throw Util.missingProperty("isClosable", "isClosable", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: ForceUpdateData?) {
        if (value == null) {
            // Null input is refused here; callers that want null output wrap this adapter with
            // nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("actionText")
        stringAdapter.toJson(writer, value.actionText)
        writer.name("actionUrl")
        stringAdapter.toJson(writer, value.actionUrl)
        writer.name("isClosable")
        booleanAdapter.toJson(writer, value.isClosable)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 37 is the exact length: 21 for the prefix, 15 for the class name and 1 for the
        // closing parenthesis.
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("ForceUpdateData").append(')')
        }
    }
}
