/*
 * A Moshi adapter for strings qualified with RawJsonString. Reading captures any JSON value,
 * whether object, array or scalar, as its exact text, and writing puts that text into the output
 * unquoted. JSON null maps to Kotlin null in both directions.
 */
package org.iu.learn.util

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Keeps a JSON value marked with [RawJsonString] as its raw JSON text, and writes such a string back
 * as JSON, not as a quoted string.
 */
object RawJsonStringAdapter {
    @FromJson
    @RawJsonString
    fun fromJson(reader: JsonReader): String? =
        if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextSource().use { it.readUtf8() }

    @ToJson
    fun toJson(writer: JsonWriter, @RawJsonString value: String?) {
        if (value == null) writer.nullValue() else writer.valueSink().use { it.writeUtf8(value) }
    }
}
