/*
 * Converts one LegacyOpenIdAuthStateResponse to and from a JSON object with six snake_case keys.
 * The five text fields share a single String adapter, and expires_at uses a boxed Long adapter so
 * the value can be missing. Keys are matched by their index in options: unknown keys are skipped,
 * absent keys stay null and a repeated key keeps its last value. Writing always emits all six keys
 * in the same order as options.
 */
package org.iu.learn.authentication.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.iu.learn.authentication.model.LegacyOpenIdAuthStateLocalData.LegacyOpenIdAuthStateResponse

class LegacyOpenIdAuthStateLocalData_LegacyOpenIdAuthStateResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LegacyOpenIdAuthStateResponse>() {
    /**
     * Indexes 0 to 5 follow this order and must match the when branches in fromJson; for example
     * "scope" is index 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "token_type",
        "access_token",
        "refresh_token",
        "id_token",
        "scope",
        "expires_at",
    )

    /**
     * One adapter is reused for all five String fields; "tokenType" only labels it in Moshi's
     * messages.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "tokenType",
    )

    /**
     * javaObjectType gives java.lang.Long rather than primitive long, so the adapter's type can
     * carry a null expiry.
     */
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "expiresAt",
    )

    override fun fromJson(reader: JsonReader): LegacyOpenIdAuthStateResponse? {
        reader.beginObject()

        var tokenType: String? = null
        var accessToken: String? = null
        var refreshToken: String? = null
        var idToken: String? = null
        var scope: String? = null
        var expiresAt: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> tokenType = stringAdapter.fromJson(reader)
                1 -> accessToken = stringAdapter.fromJson(reader)
                2 -> refreshToken = stringAdapter.fromJson(reader)
                3 -> idToken = stringAdapter.fromJson(reader)
                4 -> scope = stringAdapter.fromJson(reader)
                5 -> expiresAt = longAdapter.fromJson(reader)
                -1 -> {
                    // The unmatched name and its value are both consumed, so a new server field
                    // cannot stall or break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LegacyOpenIdAuthStateResponse(
            tokenType,
            accessToken,
            refreshToken,
            idToken,
            scope,
            expiresAt,
        )
    }

    override fun toJson(writer: JsonWriter, value_: LegacyOpenIdAuthStateResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token_type")
        stringAdapter.toJson(writer, value_.tokenType)
        writer.name("access_token")
        stringAdapter.toJson(writer, value_.accessToken)
        writer.name("refresh_token")
        stringAdapter.toJson(writer, value_.refreshToken)
        writer.name("id_token")
        stringAdapter.toJson(writer, value_.idToken)
        writer.name("scope")
        stringAdapter.toJson(writer, value_.scope)
        writer.name("expires_at")
        longAdapter.toJson(writer, value_.expiresAt)
        writer.endObject()
    }

    /**
     * The capacity is exact: 21 characters for "GeneratedJsonAdapter(", 60 for the qualified class
     * name and 1 for ")" add up to 82.
     */
    override fun toString(): String = StringBuilder(82).run {
        append("GeneratedJsonAdapter(").append("LegacyOpenIdAuthStateLocalData.LegacyOpenIdAuthStateResponse")
            .append(')')
        toString()
    }
}
