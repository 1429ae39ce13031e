/*
 * Converts EnterFullscreen to and from a JSON object with the keys content and assetBasePath, and
 * one String adapter serves both keys. fromJson clears a bit in a mask for each key it reads. When
 * both keys are present it calls the plain constructor; otherwise it uses a cached reflective
 * constructor that takes the mask and gives the absent properties their defaults.
 */
package org.iu.learn.ui.bookreader.bookapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData.EnterFullscreen

/**
 * A moshi adapter for the [ReaderApiData.EnterFullscreen] class.
 */
class ReaderApiData_EnterFullscreenJsonAdapter(moshi: Moshi) : JsonAdapter<EnterFullscreen>() {

    private val options = JsonReader.Options.of(
        "content",
        "assetBasePath",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "content",
    )

    @Volatile
    private var constructorRef: Constructor<EnterFullscreen>? = null

    /**
     * Capacity 51 is exactly the length of the text built: 21 + 29 + 1 characters.
     */
    override fun toString() = buildString(51) {
        append("GeneratedJsonAdapter(")
        append("ReaderApiData.EnterFullscreen")
        append(')')
    }

    override fun fromJson(reader: JsonReader): EnterFullscreen {
        reader.beginObject()

        var content: String? = null
        var assetBasePath: String? = null
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { content = stringAdapter.fromJson(reader); mask = mask and 1.inv() }
                1 -> { assetBasePath = stringAdapter.fromJson(reader); mask = mask and 2.inv() }
            }
        }

        reader.endObject()

        // 3.inv() means bits 0 and 1 were both cleared, so both keys appeared. Example: JSON with
        // only content leaves mask at 1.inv(), bit 1 stays set, and assetBasePath takes its
        // default.
        return if (mask == 3.inv()) {
            EnterFullscreen(content, assetBasePath)
        } else {
            val constructor = this.constructorRef
                ?: EnterFullscreen::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }

            constructor.newInstance(
                content,
                assetBasePath,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: EnterFullscreen?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("assetBasePath")
        stringAdapter.toJson(writer, value.assetBasePath)
        writer.endObject()
    }
}
