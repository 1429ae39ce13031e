/*
 * Converts HostPropertiesData.UserData to and from JSON with Moshi, using a single string adapter
 * for all five fields. HostPropertiesDataJsonAdapter asks Moshi for an adapter of this type to
 * handle its nested user object.
 */
package org.iu.learn.ui.microapp.common.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HostPropertiesData_UserDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HostPropertiesData.UserData>() {

    /**
     * The indices 0 to 4 returned by selectName map to the fields in this order, matching the
     * branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("accountId", "email", "firstName", "fullName", "lastName")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "accountId")

    /**
     * Keys may appear in any order, and unknown ones are skipped with their values. A null value
     * throws on the spot, while absent keys are checked only after the object closes, in
     * constructor order. For example, {"accountId":"a","email":"e"} fails on firstName, the first
     * field still unset. A repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): HostPropertiesData.UserData {
        var accountId: String? = null
        var email: String? = null
        var firstName: String? = null
        var fullName: String? = null
        var lastName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> accountId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("accountId", "accountId", reader)
                1 -> email = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("email", "email", reader)
                2 -> firstName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("firstName", "firstName", reader)
                3 -> fullName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("fullName", "fullName", reader)
                4 -> lastName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lastName", "lastName", reader)
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The end of the object is consumed before validation, so a failed check leaves the reader
        // already past this object.
        reader.endObject()
        return HostPropertiesData.UserData(
            accountId ?: throw Util.missingProperty("accountId", "accountId", reader),
            email ?: throw Util.missingProperty("email", "email", reader),
            firstName ?: throw Util.missingProperty("firstName", "firstName", reader),
            fullName ?: throw Util.missingProperty("fullName", "fullName", reader),
            lastName ?: throw Util.missingProperty("lastName", "lastName", reader)
        )
    }

    /**
     * Emits the five keys in declaration order. A null value throws rather than writing JSON null,
     * so nullable use needs nullSafe, as the exception message says.
     */
    override fun toJson(writer: JsonWriter, value: HostPropertiesData.UserData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("accountId")
        stringAdapter.toJson(writer, value.accountId)
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("firstName")
        stringAdapter.toJson(writer, value.firstName)
        writer.name("fullName")
        stringAdapter.toJson(writer, value.fullName)
        writer.name("lastName")
        stringAdapter.toJson(writer, value.lastName)
        writer.endObject()
    }

    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(HostPropertiesData.UserData)")
    }
}
