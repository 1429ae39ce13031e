/*
 * Converts HostPropertiesData to and from JSON with Moshi. One string adapter serves all three
 * string fields, and one boolean adapter serves both flags. The nested user object goes to a
 * UserData adapter looked up from the same Moshi instance, so the rules for the user come from
 * that adapter.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HostPropertiesDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HostPropertiesData>() {

    /**
     * selectName returns a name's index in this list, and the branches 0 to 5 in fromJson rely on
     * this exact order. Adding or reordering a name means changing those branches to match.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("fontSize", "isDarkMode", "language", "region", "isOffline", "user")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "fontSize")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isDarkMode")

    private val userDataAdapter: JsonAdapter<HostPropertiesData.UserData> =
        moshi.adapter(HostPropertiesData.UserData::class.java, emptySet(), "user")

    /**
     * Collects each field into a nullable local while looping over the object, so keys may come in
     * any order. A JSON null for any field throws immediately, an unknown key is skipped with its
     * value, and a repeated key overwrites the earlier one. Absent fields are checked only after
     * endObject, each throwing a missing-property error in argument order. So an object lacking
     * both fontSize and user reports fontSize.
     */
    override fun fromJson(reader: JsonReader): HostPropertiesData {
        var fontSize: String? = null
        var isDarkMode: Boolean? = null
        var language: String? = null
        var region: String? = null
        var isOffline: Boolean? = null
        var user: HostPropertiesData.UserData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> fontSize = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("fontSize", "fontSize", reader)
                1 -> isDarkMode = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isDarkMode", "isDarkMode", reader)
                2 -> language = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("language", "language", reader)
                3 -> region = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("region", "region", reader)
                4 -> isOffline = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isOffline", "isOffline", reader)
                5 -> user = userDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("user", "user", reader)
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HostPropertiesData(
            fontSize ?: throw Util.missingProperty("fontSize", "fontSize", reader),
            isDarkMode ?: throw Util.missingProperty("isDarkMode", "isDarkMode", reader),
            language ?: throw Util.missingProperty("language", "language", reader),
            region ?: throw Util.missingProperty("region", "region", reader),
            isOffline ?: throw Util.missingProperty("isOffline", "isOffline", reader),
            user ?: throw Util.missingProperty("user", "user", reader)
        )
    }

    /**
     * Writes all six keys in a fixed order with user last; a null value throws instead of emitting
     * JSON null.
     */
    override fun toJson(writer: JsonWriter, value: HostPropertiesData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fontSize")
        stringAdapter.toJson(writer, value.fontSize)
        writer.name("isDarkMode")
        booleanAdapter.toJson(writer, value.isDarkMode)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("region")
        stringAdapter.toJson(writer, value.region)
        writer.name("isOffline")
        booleanAdapter.toJson(writer, value.isOffline)
        writer.name("user")
        userDataAdapter.toJson(writer, value.user)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(HostPropertiesData)")
    }
}
