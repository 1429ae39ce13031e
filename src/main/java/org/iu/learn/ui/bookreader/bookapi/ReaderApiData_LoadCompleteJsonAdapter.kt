/*
 * Converts LoadComplete to and from a JSON object holding two lists of AnchoredElement, and one
 * shared list adapter handles both. Either key may be absent or null. fromJson records the keys it
 * sees in a mask. Unless both appeared, it calls a cached reflective constructor that gives the
 * missing lists their defaults. toJson writes both keys, including null lists.
 */
package org.iu.learn.ui.bookreader.bookapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData.AnchoredElement
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData.LoadComplete

/**
 * [JsonAdapter] for [LoadComplete]
 */
class ReaderApiData_LoadCompleteJsonAdapter(moshi: Moshi) : JsonAdapter<LoadComplete>() {

    private val options = JsonReader.Options.of(
        "changedAnchoredElements",
        "unmappableAnchoredElements",
    )

    /**
     * Declared with a nullable list type, so a JSON null read for either key is stored without a
     * check.
     */
    private val anchoredElementsAdapter: JsonAdapter<List<AnchoredElement>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, AnchoredElement::class.java),
        emptySet(),
        "changedAnchoredElements",
    )

    @Volatile
    private var constructorRef: Constructor<LoadComplete>? = null

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("ReaderApiData.LoadComplete").append(')')
    }

    override fun fromJson(reader: JsonReader): LoadComplete {
        var changedAnchoredElements: List<AnchoredElement>? = null
        var unmappableAnchoredElements: List<AnchoredElement>? = null
        // Bit 0 tracks changedAnchoredElements and bit 1 tracks unmappableAnchoredElements; a bit
        // still set when the object ends marks that parameter for its default.
        var mask = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { changedAnchoredElements = anchoredElementsAdapter.fromJson(reader); mask = mask and 1.inv() }
                1 -> { unmappableAnchoredElements = anchoredElementsAdapter.fromJson(reader); mask = mask and 2.inv() }
            }
        }

        reader.endObject()

        // Example: JSON with only unmappableAnchoredElements leaves mask at 2.inv(), which differs
        // from 3.inv(). The reflective path then runs with bit 0 set, and changedAnchoredElements
        // gets its default.
        return if (mask == 3.inv()) {
            LoadComplete(changedAnchoredElements, unmappableAnchoredElements)
        } else {
            // Looked up the first time it is needed and stored in the volatile field, so later
            // calls skip the reflection.
            val localConstructor = this.constructorRef ?: LoadComplete::class.java.getDeclaredConstructor(
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

            localConstructor.newInstance(
                changedAnchoredElements,
                unmappableAnchoredElements,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: LoadComplete?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("changedAnchoredElements")
        anchoredElementsAdapter.toJson(writer, value.changedAnchoredElements)

        writer.name("unmappableAnchoredElements")
        anchoredElementsAdapter.toJson(writer, value.unmappableAnchoredElements)

        writer.endObject()
    }
}
