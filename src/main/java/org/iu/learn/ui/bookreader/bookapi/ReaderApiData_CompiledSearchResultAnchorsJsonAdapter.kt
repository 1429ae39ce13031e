/*
 * Converts ReaderApiData.CompiledSearchResultAnchors, a batch of anchored elements plus a
 * final-batch flag, to and from JSON. The list goes through a List of AnchoredElement adapter that
 * Moshi builds from the parameterized type, so each element is handled by the AnchoredElement
 * adapter Moshi resolves. Both fields are optional. Bits 0 and 1 of mask0 record which fields were
 * present, and any absence switches construction to a reflective constructor that is looked up
 * once and cached.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ReaderApiData_CompiledSearchResultAnchorsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReaderApiData.CompiledSearchResultAnchors>() {
    private val options: JsonReader.Options = JsonReader.Options.of("searchResultsBatch", "isFinalBatch")
    /**
     * MutableList::class.java is java.util.List on the JVM, so this is Moshi's ordinary list
     * adapter.
     */
    private val listAdapter: JsonAdapter<List<ReaderApiData.AnchoredElement>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, ReaderApiData.AnchoredElement::class.java), emptySet(),
                "searchResultsBatch")
    /**
     * The boxed Boolean type lets a JSON null read as null instead of failing.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isFinalBatch")

    @Volatile
    private var constructorRef: Constructor<ReaderApiData.CompiledSearchResultAnchors>? = null

    override fun toString(): String = buildString(63) {
        append("GeneratedJsonAdapter(").append("ReaderApiData.CompiledSearchResultAnchors")
                .append(')')
    }

    override fun toJson(writer: JsonWriter, value_: ReaderApiData.CompiledSearchResultAnchors?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("searchResultsBatch")
        listAdapter.toJson(writer, value_.searchResultsBatch)

        writer.name("isFinalBatch")
        booleanAdapter.toJson(writer, value_.isFinalBatch)

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ReaderApiData.CompiledSearchResultAnchors? {
        reader.beginObject()

        var searchResultsBatch: List<ReaderApiData.AnchoredElement>? = null
        var isFinalBatch: Boolean? = null

        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An empty JSON array yields an empty list, and a JSON null yields null and
                    // still clears bit 0.
                    searchResultsBatch = listAdapter.fromJson(reader)

                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }

                1 -> {
                    isFinalBatch = booleanAdapter.fromJson(reader)

                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
            }
        }
        reader.endObject()
        // -4 means both keys appeared. Example: a batch without isFinalBatch leaves mask0 at -2
        // with bit 1 still set, so isFinalBatch is defaulted through the reflective path.
        return if (mask0 == -4) {
            ReaderApiData.CompiledSearchResultAnchors(
                searchResultsBatch = searchResultsBatch,
                isFinalBatch = isFinalBatch,
            )
        } else {
            // Some properties were absent: the synthetic constructor applies their defaults
            val localConstructor: Constructor<ReaderApiData.CompiledSearchResultAnchors> =
                this.constructorRef ?: ReaderApiData.CompiledSearchResultAnchors::class.java.getDeclaredConstructor(List::class.java,
                        Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also {
                    this.constructorRef = it
                }
            // Arguments line up with the parameter types looked up above: the list, the boxed
            // Boolean, mask0 and a null marker.
            localConstructor.newInstance(
                searchResultsBatch,
                isFinalBatch,
                mask0,
                null
            )
        }
    }
}
