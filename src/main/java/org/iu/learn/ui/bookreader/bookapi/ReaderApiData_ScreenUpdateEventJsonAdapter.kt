/*
 * Converts ReaderApiData.ScreenUpdateEvent to and from a JSON object with a single key,
 * screenPosition, whose nested object is read and written by the adapter that Moshi supplies for
 * ScreenPosition. fromJson marks in an int mask whether that key appeared. It then calls the plain
 * constructor, or the cached defaults constructor found by reflection when the key was missing.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReaderApiData_ScreenUpdateEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReaderApiData.ScreenUpdateEvent>() {
    @Volatile
    private var constructorRef: Constructor<ReaderApiData.ScreenUpdateEvent>? = null

    private val options: JsonReader.Options = JsonReader.Options.of(
        "screenPosition"
    )

    /**
     * The nested object is handled entirely by this delegate, so its parsing rules and failures
     * come from the adapter that Moshi returns for ScreenPosition.
     */
    private val screenPositionAdapter: JsonAdapter<ReaderApiData.ScreenUpdateEvent.ScreenPosition> =
        moshi.adapter(
            ReaderApiData.ScreenUpdateEvent.ScreenPosition::class.java,
            emptySet(),
            "screenPosition"
        )

    override fun fromJson(reader: JsonReader): ReaderApiData.ScreenUpdateEvent? {
        reader.beginObject()

        var screenPosition: ReaderApiData.ScreenUpdateEvent.ScreenPosition? = null
        // Only bit 0 is used, and it stays set until screenPosition is read.
        var mask = 0xffffffff.toInt()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    screenPosition = this.screenPositionAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe means bit 0 was cleared, so screenPosition was present, even if it was given
        // as JSON null.
        if (mask == 0xfffffffe.toInt()) {
            // All fields were read, invoke the constructor directly
            return ReaderApiData.ScreenUpdateEvent(
                screenPosition
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<ReaderApiData.ScreenUpdateEvent> = this.constructorRef
                ?: ReaderApiData.ScreenUpdateEvent::class.java.getDeclaredConstructor(
                    ReaderApiData.ScreenUpdateEvent.ScreenPosition::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Example: an empty object leaves the mask at 0xffffffff, so bit 0 makes the
            // constructor apply its default for screenPosition. The other set bits match no
            // parameter, and the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                screenPosition,
                mask,

                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ReaderApiData.ScreenUpdateEvent?) {
        // Writing a null event throws; the adapter must be wrapped with nullSafe to write JSON
        // null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("screenPosition")
            screenPositionAdapter.toJson(writer, value.screenPosition)
            writer.endObject()
        }
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ReaderApiData.ScreenUpdateEvent" + ")"
    }
}
