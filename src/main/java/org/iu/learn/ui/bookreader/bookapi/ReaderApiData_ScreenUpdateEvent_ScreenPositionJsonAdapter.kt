/*
 * Converts ReaderApiData.ScreenUpdateEvent.ScreenPosition to and from a JSON object of seven
 * numeric keys: height, width, totalHeight, totalWidth, offsetLeft, offsetTop and x. One boxed
 * Double adapter decodes and encodes every key. fromJson clears one bit per key it reads in an int
 * mask and skips unknown keys. When all seven keys appear it calls the plain constructor;
 * otherwise the defaults constructor, found once by reflection and cached in constructorRef, fills
 * the missing ones. toJson writes the keys back in the same order.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReaderApiData_ScreenUpdateEvent_ScreenPositionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReaderApiData.ScreenUpdateEvent.ScreenPosition>() {
    @Volatile
    private var constructorRef: Constructor<ReaderApiData.ScreenUpdateEvent.ScreenPosition>? = null

    /**
     * selectName returns indices 0 to 6 in this order, which the when branches and the mask bits
     * follow.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "height", "width", "totalHeight", "totalWidth", "offsetLeft", "offsetTop", "x"
    )

    /**
     * Double::class.javaObjectType asks for the boxed type, so the result fits the nullable
     * locals, and this single adapter serves all seven keys.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "height")

    override fun fromJson(reader: JsonReader): ReaderApiData.ScreenUpdateEvent.ScreenPosition? {
        reader.beginObject()

        var height: Double? = null
        var width: Double? = null
        var totalHeight: Double? = null
        var totalWidth: Double? = null
        var offsetLeft: Double? = null
        var offsetTop: Double? = null
        var x: Double? = null
        // Bits 0 to 6 map to height, width, totalHeight, totalWidth, offsetLeft, offsetTop and x
        // in that order. A key that appears twice keeps its last value.
        var mask = 0xffffffff.toInt()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    height = this.doubleAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    width = this.doubleAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    totalHeight = this.doubleAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    totalWidth = this.doubleAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    offsetLeft = this.doubleAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    offsetTop = this.doubleAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    x = this.doubleAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 is the mask with exactly the low seven bits cleared, so every key was read.
        if (mask == 0xffffff80.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ReaderApiData.ScreenUpdateEvent.ScreenPosition(
                height,
                width,
                totalHeight,
                totalWidth,
                offsetLeft,
                offsetTop,
                x
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<ReaderApiData.ScreenUpdateEvent.ScreenPosition> = this.constructorRef
                ?: ReaderApiData.ScreenUpdateEvent.ScreenPosition::class.java.getDeclaredConstructor(
                    Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
                    Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
                    Double::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Example: JSON with only height and width ends with the mask 0xfffffffc. Bits 2 to 6
            // stay set, so totalHeight, totalWidth, offsetLeft, offsetTop and x take the class
            // defaults. The lookup above must list seven boxed Doubles, a primitive int and the
            // marker type, or it fails; the trailing null fills the marker.
            return localConstructor.newInstance(
                height,
                width,
                totalHeight,
                totalWidth,
                offsetLeft,
                offsetTop,
                x,
                mask,

                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ReaderApiData.ScreenUpdateEvent.ScreenPosition?) {
        // A null value throws instead of producing JSON null; nullSafe is needed for that.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            // All seven keys are written in options order even when a value is null, so a decode
            // followed by an encode fills in every key that was missing.
            writer.beginObject()
            writer.name("height")
            doubleAdapter.toJson(writer, value.height)
            writer.name("width")
            doubleAdapter.toJson(writer, value.width)
            writer.name("totalHeight")
            doubleAdapter.toJson(writer, value.totalHeight)
            writer.name("totalWidth")
            doubleAdapter.toJson(writer, value.totalWidth)
            writer.name("offsetLeft")
            doubleAdapter.toJson(writer, value.offsetLeft)
            writer.name("offsetTop")
            doubleAdapter.toJson(writer, value.offsetTop)
            writer.name("x")
            doubleAdapter.toJson(writer, value.x)
            writer.endObject()
        }
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ReaderApiData.ScreenUpdateEvent.ScreenPosition" + ")"
    }
}
