/*
 * Converts ReaderApiData.AnchorClicked to and from a JSON object with a single anchoredElement
 * field, and passes the nested value to an AnchoredElement adapter taken from the Moshi instance.
 * Reading records in a bitmask whether the field appeared. If it did, the object is built
 * directly; if not, a cached reflective constructor receives the mask so the class default
 * applies.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReaderApiData_AnchorClickedJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReaderApiData.AnchorClicked>() {
    private val options: JsonReader.Options = JsonReader.Options.of("anchoredElement")
    private val anchoredElementAdapter: JsonAdapter<ReaderApiData.AnchoredElement> =
        moshi.adapter(ReaderApiData.AnchoredElement::class.java, emptySet(), "anchoredElement")

    /**
     * Filled on the first use of the defaulting path and reused on later calls.
     */
    @Volatile
    private var constructorRef: Constructor<ReaderApiData.AnchorClicked>? = null

    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("ReaderApiData.AnchorClicked").append(')')
    }

    override fun toJson(writer: JsonWriter, value_: ReaderApiData.AnchorClicked?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("anchoredElement")
        anchoredElementAdapter.toJson(writer, value_.anchoredElement)

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ReaderApiData.AnchorClicked? {
        reader.beginObject()

        var anchoredElement: ReaderApiData.AnchoredElement? = null

        // Bit 0 stays set until anchoredElement is read, and it is cleared even when the JSON
        // value is null, so an explicit null is kept instead of being defaulted.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    anchoredElement = anchoredElementAdapter.fromJson(reader)

                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
            }
        }
        reader.endObject()
        // -2 is -1 with bit 0 cleared, meaning the key was present.
        return if (mask0 == -2) {
            ReaderApiData.AnchorClicked(
                anchoredElement = anchoredElement,
            )
        } else {
            // Some properties were absent: the synthetic constructor applies their defaults
            val localConstructor: Constructor<ReaderApiData.AnchorClicked> =
                this.constructorRef ?: ReaderApiData.AnchorClicked::class.java.getDeclaredConstructor(ReaderApiData.AnchoredElement::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // mask0 still has bit 0 set here, so the constructor ignores the null anchoredElement
            // and uses the declared default; the final null fills the marker parameter.
            localConstructor.newInstance(
                anchoredElement,
                mask0,
                null
            )
        }
    }
}
