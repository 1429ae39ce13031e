/*
 * Reads and writes DateLessThanData as a one-key JSON object, routing the value through Moshi's
 * boxed Long adapter and skipping every other key.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DateLessThanDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DateLessThanData>() {
    /**
     * The JSON name contains a colon, so it appears only here and in toJson, while the Kotlin
     * property is awsEpochTime.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("AWS:EpochTime")

    /**
     * Long::class.javaObjectType asks for java.lang.Long so the value may be null.
     */
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "awsEpochTime")

    override fun fromJson(reader: JsonReader): DateLessThanData {
        // Stays null when the key is missing.
        var awsEpochTime: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> awsEpochTime = longAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DateLessThanData(
            awsEpochTime = awsEpochTime
        )
    }

    override fun toJson(writer: JsonWriter, value_: DateLessThanData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("AWS:EpochTime")
        longAdapter.toJson(writer, value_.awsEpochTime)

        writer.endObject()
    }

    /**
     * 38 is 21 characters plus 16 for DateLessThanData plus 1.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("DateLessThanData").append(')')
    }
}
