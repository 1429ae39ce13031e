/*
 * Converts Location to and from a JSON object with three numeric keys, unitIndex, cycleIndex and
 * percentage, all read as boxed Double values through one shared adapter. fromJson clears one mask
 * bit for each key it reads. Only when all three appear does it call the constructor directly.
 * Otherwise a cached reflective constructor receives the mask and gives each absent property its
 * default. A JSON null is stored as null without a check.
 */
package org.iu.learn.ui.bookreader.bookapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData.Location

/**
 * A moshi adapter for the [Location] class.
 */
class ReaderApiData_LocationJsonAdapter(moshi: Moshi) : JsonAdapter<Location>() {

    private val options = JsonReader.Options.of(
        "unitIndex",
        "cycleIndex",
        "percentage",
    )

    /**
     * Uses the boxed Double type so that null can be read and written, which a primitive double
     * cannot hold.
     */
    private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        "unitIndex",
    )

    @Volatile
    private var constructorRef: Constructor<Location>? = null

    /**
     * Capacity 44 is the exact length of the resulting text.
     */
    override fun toString() = buildString(44) {
        append("GeneratedJsonAdapter(").append("ReaderApiData.Location").append(')')
    }

    override fun fromJson(reader: JsonReader): Location {
        reader.beginObject()

        var unitIndex: Double? = null
        var cycleIndex: Double? = null
        var percentage: Double? = null
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { unitIndex = doubleAdapter.fromJson(reader); mask = mask and 1.inv() }
                1 -> { cycleIndex = doubleAdapter.fromJson(reader); mask = mask and 2.inv() }
                2 -> { percentage = doubleAdapter.fromJson(reader); mask = mask and 4.inv() }
            }
        }

        reader.endObject()

        // 7.inv() means bits 0 to 2 are all cleared. Example: unitIndex and percentage present but
        // no cycleIndex gives -1 and 1.inv() and 4.inv(), which is 5.inv(). Bit 1 stays set, so
        // cycleIndex takes its default.
        return if (mask == 7.inv()) {
            Location(unitIndex, cycleIndex, percentage)
        } else {
            val localConstructor = this.constructorRef ?: Location::class.java.getDeclaredConstructor(
                Double::class.javaObjectType,
                Double::class.javaObjectType,
                Double::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }

            localConstructor.newInstance(
                unitIndex,
                cycleIndex,
                percentage,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: Location?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("unitIndex")
        doubleAdapter.toJson(writer, value.unitIndex)
        writer.name("cycleIndex")
        doubleAdapter.toJson(writer, value.cycleIndex)
        writer.name("percentage")
        doubleAdapter.toJson(writer, value.percentage)
        writer.endObject()
    }
}
