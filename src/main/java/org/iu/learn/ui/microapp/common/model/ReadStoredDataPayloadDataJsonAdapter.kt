/*
 * Reads and writes ReadStoredDataPayloadData as a JSON object with a single required key string.
 * fromJson skips any other names and throws on a null key value or a missing key. A repeated key
 * overwrites the earlier one. toJson emits just that one pair.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReadStoredDataPayloadDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReadStoredDataPayloadData>() {
    public override fun toString(): String =
        buildString(47) {
            append("GeneratedJsonAdapter")
            append('(')
            append("ReadStoredDataPayloadData")
            append(')')
        }

    private val options: JsonReader.Options = JsonReader.Options.of("key")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "key")

    public override fun fromJson(reader: JsonReader): ReadStoredDataPayloadData {
        var key: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // With only one option, selectName yields 0 for key and -1 for every other name.
                // For example, {"key":"a","x":1} reads key as a and skips x.
                0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
            }
        }
        reader.endObject()
        return ReadStoredDataPayloadData(
            key = key ?: throw Util.missingProperty("key", "key", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: ReadStoredDataPayloadData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.endObject()
    }
}
