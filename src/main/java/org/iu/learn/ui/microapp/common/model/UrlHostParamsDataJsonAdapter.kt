/*
 * Converts UrlHostParamsData to and from a JSON object of five string and two boolean members.
 * fromJson collects each member into a nullable local while scanning, skips names it does not
 * know, and builds the object after endObject, so every member must appear with a non-null value.
 * toJson writes all seven members in declared order through the two shared adapters.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class UrlHostParamsDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UrlHostParamsData>() {
    /**
     * 39 is the exact length of the output: 21 prefix characters, 17 for the type name and one
     * closing parenthesis.
     */
    public override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("UrlHostParamsData").append(')')
    }

    /**
     * The position of each name is its branch number in fromJson's when, from 0 for hostId to 6
     * for isOffline, so this list and those branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("hostId",
        "clientPostMessageEndpoint", "fontSize", "isDarkMode", "language", "region", "isOffline")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "hostId")

    /**
     * Serves both isDarkMode and isOffline, as the string adapter serves all five text members.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "isDarkMode")

    public override fun fromJson(reader: JsonReader): UrlHostParamsData = with(reader) {
        // Each local stays null until its member is read, which is how the checks after the loop
        // tell a missing member from a present one; a repeated member overwrites the earlier
        // value.
        var hostId: String? = null
        var clientPostMessageEndpoint: String? = null
        var fontSize: String? = null
        var isDarkMode: Boolean? = null
        var language: String? = null
        var region: String? = null
        var isOffline: Boolean? = null

        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                // A member present as JSON null fails here with unexpectedNull rather than
                // reaching the constructor.
                0 -> hostId = stringAdapter.fromJson(reader) ?:
                    throw unexpectedNull("hostId", "hostId", reader)
                1 -> clientPostMessageEndpoint = stringAdapter.fromJson(reader) ?:
                    throw unexpectedNull("clientPostMessageEndpoint", "clientPostMessageEndpoint",
                        reader)
                2 -> fontSize = stringAdapter.fromJson(reader) ?:
                    throw unexpectedNull("fontSize", "fontSize", reader)
                3 -> isDarkMode = booleanAdapter.fromJson(reader) ?:
                    throw unexpectedNull("isDarkMode", "isDarkMode", reader)
                4 -> language = stringAdapter.fromJson(reader) ?:
                    throw unexpectedNull("language", "language", reader)
                5 -> region = stringAdapter.fromJson(reader) ?:
                    throw unexpectedNull("region", "region", reader)
                6 -> isOffline = booleanAdapter.fromJson(reader) ?:
                    throw unexpectedNull("isOffline", "isOffline", reader)
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()

        // Each absent member throws missingProperty naming it; if the JSON lacks only region, the
        // arguments are evaluated in order and region's check is the one that throws.
        UrlHostParamsData(
            hostId = hostId ?: throw missingProperty("hostId", "hostId", reader),
            clientPostMessageEndpoint = clientPostMessageEndpoint ?:
                throw missingProperty("clientPostMessageEndpoint", "clientPostMessageEndpoint",
                reader),
            fontSize = fontSize ?: throw missingProperty("fontSize", "fontSize", reader),
            isDarkMode = isDarkMode ?: throw missingProperty("isDarkMode", "isDarkMode", reader),
            language = language ?: throw missingProperty("language", "language", reader),
            region = region ?: throw missingProperty("region", "region", reader),
            isOffline = isOffline ?: throw missingProperty("isOffline", "isOffline", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: UrlHostParamsData?) {
        // Null input is rejected because this method does not write null itself; the message
        // points to nullSafe for nullable values.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        with(writer) {
            beginObject()

            name("hostId")
            stringAdapter.toJson(writer, value_.hostId)

            name("clientPostMessageEndpoint")
            stringAdapter.toJson(writer, value_.clientPostMessageEndpoint)

            name("fontSize")
            stringAdapter.toJson(writer, value_.fontSize)

            name("isDarkMode")
            booleanAdapter.toJson(writer, value_.isDarkMode)

            name("language")
            stringAdapter.toJson(writer, value_.language)

            name("region")
            stringAdapter.toJson(writer, value_.region)

            name("isOffline")
            booleanAdapter.toJson(writer, value_.isOffline)

            endObject()
        }
    }
}
