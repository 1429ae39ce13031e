/*
 * Maps ReaderApiData.ChangeSettings to and from JSON with the fields fontSizeMultiplier,
 * fontFamily and bionicReading. Only fontSizeMultiplier is optional. It is read through a nullable
 * Double adapter and tracked in bit 0 of mask0, so its absence routes construction through the
 * cached reflective constructor. fontFamily and bionicReading are required and non-null on both
 * construction paths: a JSON null for either fails as soon as it is read, and an absent key fails
 * after the object ends.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReaderApiData_ChangeSettingsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReaderApiData.ChangeSettings>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fontSizeMultiplier", "fontFamily", "bionicReading")
    /**
     * Double::class.javaObjectType asks for the boxed Double adapter, which lets a JSON null come
     * back as null.
     */
    private val doubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "fontSizeMultiplier")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "fontFamily")
    private val bionicReadingAdapter: JsonAdapter<ReaderApiData.ChangeSettings.BionicReading> =
        moshi.adapter(ReaderApiData.ChangeSettings.BionicReading::class.java, emptySet(), "bionicReading")

    @Volatile
    private var constructorRef: Constructor<ReaderApiData.ChangeSettings>? = null

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("ReaderApiData.ChangeSettings").append(')')
    }

    override fun toJson(writer: JsonWriter, value_: ReaderApiData.ChangeSettings?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("fontSizeMultiplier")
        doubleAdapter.toJson(writer, value_.fontSizeMultiplier)

        writer.name("fontFamily")
        stringAdapter.toJson(writer, value_.fontFamily)

        writer.name("bionicReading")
        bionicReadingAdapter.toJson(writer, value_.bionicReading)

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ReaderApiData.ChangeSettings? {
        reader.beginObject()

        var fontSizeMultiplier: Double? = null
        var fontFamily: String? = null
        var bionicReading: ReaderApiData.ChangeSettings.BionicReading? = null

        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null is accepted here and still clears bit 0, so fontSizeMultiplier
                    // becomes null rather than its default.
                    fontSizeMultiplier = doubleAdapter.fromJson(reader)

                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }

                1 -> {
                    // This field has no mask bit: a null value raises unexpectedNull naming the
                    // JSON key, and absence is caught later by missingProperty.
                    fontFamily = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fontFamily",
                            "fontFamily", reader)
                }

                2 -> {
                    bionicReading = bionicReadingAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bionicReading",
                            "bionicReading", reader)
                }
            }
        }
        reader.endObject()
        // -2 means fontSizeMultiplier appeared; fontFamily and bionicReading are still checked for
        // absence in either branch.
        return if (mask0 == -2) {
            ReaderApiData.ChangeSettings(
                fontSizeMultiplier = fontSizeMultiplier,
                fontFamily = fontFamily ?: throw Util.missingProperty("fontFamily",
                        "fontFamily", reader),
                bionicReading = bionicReading ?: throw Util.missingProperty("bionicReading",
                        "bionicReading", reader),
            )
        } else {
            // Some properties were absent: the synthetic constructor applies their defaults
            val localConstructor: Constructor<ReaderApiData.ChangeSettings> =
                this.constructorRef ?: ReaderApiData.ChangeSettings::class.java.getDeclaredConstructor(Double::class.javaObjectType,
                        String::class.java, ReaderApiData.ChangeSettings.BionicReading::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also {
                    this.constructorRef = it
                }
            // Example: a body with only fontFamily and bionicReading leaves mask0 at -1, so this
            // call passes a null multiplier with bit 0 set and the constructor substitutes the
            // default. If fontFamily were also missing, missingProperty would throw before the
            // call.
            localConstructor.newInstance(
                fontSizeMultiplier,
                fontFamily ?: throw Util.missingProperty("fontFamily",
                        "fontFamily", reader),
                bionicReading ?: throw Util.missingProperty("bionicReading",
                        "bionicReading", reader),
                mask0,
                null
            )
        }
    }
}
