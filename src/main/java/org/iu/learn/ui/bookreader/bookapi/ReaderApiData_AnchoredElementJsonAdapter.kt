/*
 * Serialises ReaderApiData.AnchoredElement as a JSON object with six fields. The string fields id,
 * type and bookData share one String adapter, while color, location and text go to their own
 * nested adapters from the Moshi instance. fromJson collects each field into a local and clears
 * one bit per recognised key in mask0. The final mask decides between a direct constructor call
 * and a reflective one that fills defaults for absent fields, cached in constructorRef after the
 * first lookup.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReaderApiData_AnchoredElementJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReaderApiData.AnchoredElement>() {
    /**
     * The position of each name here is the index selectName returns, and it must match the case
     * numbers and bit positions below, with id as bit 0 and text as bit 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "color", "location",
            "bookData", "text")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val colorAdapter: JsonAdapter<ReaderApiData.Color> =
        moshi.adapter(ReaderApiData.Color::class.java, emptySet(), "color")
    private val locationAdapter: JsonAdapter<ReaderApiData.Location> =
        moshi.adapter(ReaderApiData.Location::class.java, emptySet(), "location")
    private val textAdapter: JsonAdapter<ReaderApiData.Text> =
        moshi.adapter(ReaderApiData.Text::class.java, emptySet(), "text")

    @Volatile
    private var constructorRef: Constructor<ReaderApiData.AnchoredElement>? = null

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("ReaderApiData.AnchoredElement").append(')')
    }

    override fun toJson(writer: JsonWriter, value_: ReaderApiData.AnchoredElement?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Fields are written in the order id, type, color, location, bookData, text, whatever
        // order they were read in.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)

        writer.name("type")
        stringAdapter.toJson(writer, value_.type)

        writer.name("color")
        colorAdapter.toJson(writer, value_.color)

        writer.name("location")
        locationAdapter.toJson(writer, value_.location)

        writer.name("bookData")
        stringAdapter.toJson(writer, value_.bookData)

        writer.name("text")
        textAdapter.toJson(writer, value_.text)

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ReaderApiData.AnchoredElement? {
        reader.beginObject()

        var id: String? = null
        var type: String? = null
        var color: ReaderApiData.Color? = null
        var location: ReaderApiData.Location? = null
        var bookData: String? = null
        var text: ReaderApiData.Text? = null

        // Bits 0 to 5 each stand for one field, and a bit is cleared when that field's key is
        // read, whatever its value, including null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    id = stringAdapter.fromJson(reader)

                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }

                1 -> {
                    type = stringAdapter.fromJson(reader)

                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    color = colorAdapter.fromJson(reader)

                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    location = locationAdapter.fromJson(reader)

                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }

                4 -> {
                    bookData = stringAdapter.fromJson(reader)

                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }

                5 -> {
                    text = textAdapter.fromJson(reader)

                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
            }
        }
        reader.endObject()
        // -64 is 0xFFFFFFC0, which is -1 with all six low bits cleared, so every field was
        // present. Example: if only id and color are present, -1 & ~1 & ~4 = -6, leaving the bits
        // for type, location, bookData and text set.
        return if (mask0 == -64) {
            ReaderApiData.AnchoredElement(
                id = id,
                type = type,
                color = color,
                location = location,
                bookData = bookData,
                text = text,
            )
        } else {
            // Some properties were absent: the synthetic constructor applies their defaults
            val localConstructor: Constructor<ReaderApiData.AnchoredElement> =
                this.constructorRef ?: ReaderApiData.AnchoredElement::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        ReaderApiData.Color::class.java,
                        ReaderApiData.Location::class.java, String::class.java,
                        ReaderApiData.Text::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also {
                    this.constructorRef = it
                }
            // Arguments follow the declared parameter order, then mask0 and a null marker; fields
            // whose bit is still set arrive as null here and are replaced by their defaults.
            localConstructor.newInstance(
                id,
                type,
                color,
                location,
                bookData,
                text,
                mask0,
                null
            )
        }
    }
}
