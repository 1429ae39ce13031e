/*
 * Converts InputEvent to and from a JSON object with a single type key, and skips unknown keys.
 * When type is present the one-argument constructor is called. When it is absent, a cached
 * reflective constructor receives the mask with bit 0 still set, so the type property takes its
 * default.
 */
package org.iu.learn.ui.bookreader.bookapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData.InputEvent

/**
 * [JsonAdapter] for [InputEvent]
 */
class ReaderApiData_InputEventJsonAdapter(moshi: Moshi) : JsonAdapter<InputEvent>() {

    private val options = JsonReader.Options.of("type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

    @Volatile
    private var constructorRef: Constructor<InputEvent>? = null

    override fun toString() = buildString(46) {
        append("GeneratedJsonAdapter(").append("ReaderApiData.InputEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): InputEvent {
        reader.beginObject()

        var type: String? = null
        // Starts with every bit set; reading type clears bit 0, which is the only bit the check
        // below depends on.
        var mask = -1

        // A repeated type key is read again, and the last value wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { type = stringAdapter.fromJson(reader); mask = mask and 1.inv() }
            }
        }

        reader.endObject()

        return if (mask == 1.inv()) {
            InputEvent(type)
        } else {
            val constructor = this.constructorRef
                ?: InputEvent::class.java.getDeclaredConstructor(
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }

            constructor.newInstance(
                type,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: InputEvent?) {
        if (value == null) {
            // A null value throws instead of writing JSON null; wrapping the adapter with
            // nullSafe() handles null before this method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
