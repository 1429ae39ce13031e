/*
 * Converts StoreDataPayloadData to and from a JSON object with two string members, key and value.
 * fromJson scans the members once and builds the instance only after endObject, so a member
 * present as null fails during the scan while an absent one fails at construction. Unknown members
 * are skipped, and toJson writes key then value.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class StoreDataPayloadDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StoreDataPayloadData>() {
    /**
     * 42 is the exact length of the result: 21 prefix characters, 20 for the type name and the
     * closing parenthesis.
     */
    public override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("StoreDataPayloadData").append(')')
    }

    /**
     * selectName returns 0 or 1 by position in this list, matching the when branches in fromJson,
     * so reordering these names would swap the two fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("key", "value")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "key")

    public override fun fromJson(reader: JsonReader): StoreDataPayloadData = with(reader) {
        var key: String? = null
        var value_: String? = null

        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                0 -> key = stringAdapter.fromJson(reader) ?:
                    throw unexpectedNull("key", "key", reader)
                1 -> value_ = stringAdapter.fromJson(reader) ?:
                    throw unexpectedNull("value__", "value", reader)
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()

        StoreDataPayloadData(
            key = key ?: throw missingProperty("key", "key", reader),
            value = value_ ?: throw missingProperty("value__", "value", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: StoreDataPayloadData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        with(writer) {
            beginObject()

            name("key")
            stringAdapter.toJson(writer, value_.key)

            name("value")
            stringAdapter.toJson(writer, value_.value)

            endObject()
        }
    }
}
