/*
 * Converts IUConnectingSuccessPayloadData to and from a JSON object with the keys data and
 * supportedFeatures, passing each value to an adapter Moshi supplies at construction. fromJson
 * walks the object's names and matches them against the options table. It fills one nullable local
 * per field and builds the data class only after endObject, so key order does not matter. Both
 * fields are required: an explicit null throws inside the loop, and an absent key throws after it.
 * toJson writes the two keys in a fixed order and rejects a null value.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class IUConnectingSuccessPayloadDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IUConnectingSuccessPayloadData>() {
    public override fun toString(): String =
        buildString(52) {
            append("GeneratedJsonAdapter")
            append('(')
            append("IUConnectingSuccessPayloadData")
            append(')')
        }

    /**
     * selectName returns 0 for data, 1 for supportedFeatures and -1 for any other name, following
     * the order listed here.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data",
        "supportedFeatures")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "data")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "supportedFeatures")

    public override fun fromJson(reader: JsonReader): IUConnectingSuccessPayloadData {
        var data_: String? = null
        var supportedFeatures: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                0 -> data_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                1 -> supportedFeatures = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "supportedFeatures", "supportedFeatures", reader)
            }
        }
        reader.endObject()
        return IUConnectingSuccessPayloadData(
            data = data_ ?: throw Util.missingProperty("data_", "data", reader),
            supportedFeatures = supportedFeatures ?: throw Util.missingProperty("supportedFeatures", "supportedFeatures",
                reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: IUConnectingSuccessPayloadData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        stringAdapter.toJson(writer, value_.data)
        writer.name("supportedFeatures")
        listOfStringAdapter.toJson(writer, value_.supportedFeatures)
        writer.endObject()
    }
}
