/*
 * Converts BookLocalData.Audio.Cycle to and from JSON with Moshi. cycleId, duration, title and url
 * are required and non-null, while downloadPath and the size under the downloadedSize key are
 * optional. One string adapter serves all four required strings, and separate nullable adapters
 * let the optional fields accept JSON null.
 */
package org.iu.learn.data.local.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class BookLocalData_Audio_CycleJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BookLocalData.Audio.Cycle>() {
    /**
     * The JSON key is downloadedSize while the property is downloadSize; fromJson and toJson both
     * use the downloadedSize spelling, so the value survives a round trip.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cycleId", "duration", "title", "url",
            "downloadPath", "downloadedSize")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "cycleId")

    /**
     * Built from the primitive long type, unlike nullableLongAdapter, which uses the boxed type
     * and so can yield null.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "duration")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "downloadPath")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "downloadSize")

    override fun fromJson(reader: JsonReader): BookLocalData.Audio.Cycle {
        var cycleId: String? = null
        var duration: Long? = null
        var title: String? = null
        var url: String? = null
        var downloadPath: String? = null
        var downloadSize: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys (-1) are skipped together with their value; repeated keys overwrite
            // earlier ones, so the last occurrence wins.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    cycleId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("cycleId",
                        "cycleId", reader)
                }
                1 -> {
                    duration = longAdapter.fromJson(reader) ?: throw unexpectedNull("duration",
                        "duration", reader)
                }
                2 -> {
                    title = stringAdapter.fromJson(reader) ?: throw unexpectedNull("title", "title",
                        reader)
                }
                3 -> {
                    url = stringAdapter.fromJson(reader) ?: throw unexpectedNull("url", "url",
                        reader)
                }
                4 -> {
                    // There is no null check here, so an absent key and an explicit null both
                    // leave downloadPath null.
                    downloadPath = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    downloadSize = nullableLongAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // Required fields are checked only now, after the whole object has been read. For example,
        // an object with cycleId, title and url but no duration fails with missingProperty for
        // duration.
        return BookLocalData.Audio.Cycle(
            cycleId = cycleId ?: throw missingProperty("cycleId", "cycleId", reader),
            duration = duration ?: throw missingProperty("duration", "duration", reader),
            title = title ?: throw missingProperty("title", "title", reader),
            url = url ?: throw missingProperty("url", "url", reader),
            downloadPath = downloadPath,
            downloadSize = downloadSize
        )
    }

    override fun toJson(writer: JsonWriter, value: BookLocalData.Audio.Cycle?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cycleId")
        stringAdapter.toJson(writer, value.cycleId)
        writer.name("duration")
        longAdapter.toJson(writer, value.duration)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        // The optional names are always emitted; a null value is written as JSON null or dropped
        // with its name, depending on the writer's serializeNulls setting.
        writer.name("downloadPath")
        nullableStringAdapter.toJson(writer, value.downloadPath)
        writer.name("downloadedSize")
        nullableLongAdapter.toJson(writer, value.downloadSize)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BookLocalData.Audio.Cycle)"
}
