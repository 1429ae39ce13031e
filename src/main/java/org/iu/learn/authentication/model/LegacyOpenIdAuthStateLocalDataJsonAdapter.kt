/*
 * Converts LegacyOpenIdAuthStateLocalData to and from a JSON object with two keys, handing each
 * key's value to one shared adapter for the nested response type. Reading matches keys by their
 * index in options, skips unknown keys and leaves absent keys null. Writing always emits both keys
 * in a fixed order.
 */
package org.iu.learn.authentication.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.iu.learn.authentication.model.LegacyOpenIdAuthStateLocalData.LegacyOpenIdAuthStateResponse

class LegacyOpenIdAuthStateLocalDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<LegacyOpenIdAuthStateLocalData>() {
    /**
     * The position of each name is the index selectName returns, so 0 and 1 in fromJson must
     * follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mLastTokenResponse",
        "lastAuthorizationResponse")

    /**
     * One adapter serves both fields because they have the same type; the field name given here
     * only labels this adapter in Moshi's messages.
     */
    private val responseAdapter: JsonAdapter<LegacyOpenIdAuthStateResponse?> =
        moshi.adapter(LegacyOpenIdAuthStateResponse::class.java, emptySet(),
            "lastTokenResponse")

    override fun fromJson(reader: JsonReader): LegacyOpenIdAuthStateLocalData? {
        reader.beginObject()

        var lastTokenResponse: LegacyOpenIdAuthStateResponse? = null
        var lastAuthorizationResponse: LegacyOpenIdAuthStateResponse? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key appears twice, the later value overwrites the earlier one.
                0 -> lastTokenResponse = responseAdapter.fromJson(reader)
                1 -> lastAuthorizationResponse = responseAdapter.fromJson(reader)
                -1 -> {
                    // An index of -1 means no name matched; both the name and its value are
                    // consumed so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LegacyOpenIdAuthStateLocalData(
            lastTokenResponse,
            lastAuthorizationResponse,
        )
    }

    override fun toJson(writer: JsonWriter, value_: LegacyOpenIdAuthStateLocalData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mLastTokenResponse")
        responseAdapter.toJson(writer, value_.lastTokenResponse)
        writer.name("lastAuthorizationResponse")
        responseAdapter.toJson(writer, value_.lastAuthorizationResponse)
        writer.endObject()
    }

    /**
     * The capacity is exact: 21 characters for "GeneratedJsonAdapter(", 30 for the class name and
     * 1 for ")" add up to 52.
     */
    override fun toString(): String = StringBuilder(52).run {
        append("GeneratedJsonAdapter(").append("LegacyOpenIdAuthStateLocalData").append(')')
        toString()
    }
}
