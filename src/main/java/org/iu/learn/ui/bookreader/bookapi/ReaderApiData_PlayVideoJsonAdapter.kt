/*
 * Converts PlayVideo to and from a JSON object with four string keys, dataUrl, kalturaId, name and
 * thumbnailUrl, and one String adapter serves all of them. fromJson clears mask bits 0 to 3 as
 * each key is read. With all four keys present it calls the four-argument constructor. Otherwise a
 * reflective constructor, looked up once and cached, applies defaults to whichever properties
 * stayed unset. toJson writes all four keys in list order.
 */
package org.iu.learn.ui.bookreader.bookapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData.PlayVideo

/**
 * [JsonAdapter] for [PlayVideo]
 */
class ReaderApiData_PlayVideoJsonAdapter(moshi: Moshi) : JsonAdapter<PlayVideo>() {

    private val options = JsonReader.Options.of(
        "dataUrl",
        "kalturaId",
        "name",
        "thumbnailUrl",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "dataUrl")

    @Volatile
    private var constructorRef: Constructor<PlayVideo>? = null

    override fun toString() = buildString(45) {
        append("GeneratedJsonAdapter(").append("ReaderApiData.PlayVideo").append(')')
    }

    override fun fromJson(reader: JsonReader): PlayVideo {
        reader.beginObject()

        var dataUrl: String? = null
        var kalturaId: String? = null
        var name: String? = null
        var thumbnailUrl: String? = null
        // Bits 0, 1, 2 and 3 stand for dataUrl, kalturaId, name and thumbnailUrl, matching their
        // option indices.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { dataUrl = stringAdapter.fromJson(reader); mask = mask and 1.inv() }
                1 -> { kalturaId = stringAdapter.fromJson(reader); mask = mask and 2.inv() }
                2 -> { name = stringAdapter.fromJson(reader); mask = mask and 4.inv() }
                3 -> { thumbnailUrl = stringAdapter.fromJson(reader); mask = mask and 8.inv() }
            }
        }

        reader.endObject()

        // 15.inv() has all four low bits cleared. Example: JSON with only dataUrl and name yields
        // 5.inv(), with bits 1 and 3 set, so kalturaId and thumbnailUrl take their defaults.
        return if (mask == 15.inv()) {
            PlayVideo(dataUrl, kalturaId, name, thumbnailUrl)
        } else {
            val constructor = this.constructorRef
                ?: PlayVideo::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }

            // Arguments follow the parameter order looked up above, and the trailing null fills
            // the marker slot.
            constructor.newInstance(
                dataUrl,
                kalturaId,
                name,
                thumbnailUrl,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PlayVideo?) {
        // A null value is rejected; wrap the adapter with nullSafe() to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("dataUrl")
        stringAdapter.toJson(writer, value.dataUrl)
        writer.name("kalturaId")
        stringAdapter.toJson(writer, value.kalturaId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("thumbnailUrl")
        stringAdapter.toJson(writer, value.thumbnailUrl)
        writer.endObject()
    }
}
