/*
 * Converts ReaderApiData.Color to and from a JSON object with two string fields, background and
 * border, both handled by a single String adapter from the Moshi instance. During reading, bit 0
 * of mask0 marks background and bit 1 marks border. When either is missing, the object is created
 * through a cached reflective constructor that takes the mask and supplies defaults for the unset
 * bits.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReaderApiData_ColorJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReaderApiData.Color>() {
    /**
     * Order matters here: background is index 0 and bit 0, and border is index 1 and bit 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("background", "border")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "background")

    @Volatile
    private var constructorRef: Constructor<ReaderApiData.Color>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ReaderApiData.Color").append(')')
    }

    override fun toJson(writer: JsonWriter, value_: ReaderApiData.Color?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("background")
        stringAdapter.toJson(writer, value_.background)

        writer.name("border")
        stringAdapter.toJson(writer, value_.border)

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ReaderApiData.Color? {
        reader.beginObject()

        var background: String? = null
        var border: String? = null

        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    background = stringAdapter.fromJson(reader)

                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }

                1 -> {
                    border = stringAdapter.fromJson(reader)

                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared, so both keys were seen. Example: if only border is
        // present, -1 & 0xFFFFFFFD = -3, so background is defaulted.
        return if (mask0 == -4) {
            ReaderApiData.Color(
                background = background,
                border = border,
            )
        } else {
            // Some properties were absent: the synthetic constructor applies their defaults
            val localConstructor: Constructor<ReaderApiData.Color> =
                this.constructorRef ?: ReaderApiData.Color::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also {
                    this.constructorRef = it
                }
            // background is null here when absent, and bit 0 in mask0 makes the constructor ignore
            // it in favour of the default.
            localConstructor.newInstance(
                background,
                border,
                mask0,
                null
            )
        }
    }
}
