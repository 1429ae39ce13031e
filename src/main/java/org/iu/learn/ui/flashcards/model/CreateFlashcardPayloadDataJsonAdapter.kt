/*
 * Converts CreateFlashcardPayloadData to and from a JSON object with Moshi. fromJson matches keys
 * against a fixed name table and fills local variables. A bit mask records which defaulted
 * properties arrived, and that choice picks either the primary constructor or a Kotlin
 * default-argument constructor found by reflection and cached. toJson writes the four properties
 * in a fixed order through the same two string adapters.
 */
package org.iu.learn.ui.flashcards.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

/**
 * @see [CreateFlashcardPayloadData]
 */
class CreateFlashcardPayloadDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CreateFlashcardPayloadData>() {
    /**
     * The position of each name here is the branch number selectName returns in fromJson, so
     * reordering this list changes which variable a key fills.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("courseName", "unitName", "cycleName", "selectedText")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "courseName")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "unitName")

    override fun fromJson(reader: JsonReader): CreateFlashcardPayloadData {
        var courseName: String? = null
        var unitName: String? = null
        var cycleName: String? = null
        var selectedText: String? = null
        // Every bit starts set, and a set bit tells the default-argument constructor to use that
        // property's default; bit 1 stands for unitName and bit 2 for cycleName.
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a required property fails here with unexpectedNull, while a
                    // key that never appears fails later with missingProperty.
                    courseName = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("courseName", "courseName", reader)
                }
                1 -> {
                    unitName = nullableStringAdapter.fromJson(reader)
                    // Clears bit 1 even when the JSON value is null, so an explicit null is passed
                    // on rather than the default.
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    cycleName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    selectedText = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("selectedText", "selectedText", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // 0xFFFFFFF9 means both bits 1 and 2 were cleared, so every property came from JSON.
        // Example: with only unitName present the mask ends as 0xFFFFFFFD, so the default-argument
        // path runs and cycleName takes its default.
        if (mask == 0xFFFFFFF9.toInt()) {
            return CreateFlashcardPayloadData(
                    courseName = courseName ?: throw missingProperty("courseName", "courseName", reader),
                    unitName = unitName,
                    cycleName = cycleName,
                    selectedText = selectedText
                            ?: throw missingProperty("selectedText", "selectedText", reader)
            )
        }

        // Looks up the constructor that takes the four properties, the mask and the marker once,
        // then reuses it from constructorRef.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<CreateFlashcardPayloadData> = this.constructorRef
            ?: CreateFlashcardPayloadData::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        return localConstructor.newInstance(
                courseName ?: throw missingProperty("courseName", "courseName", reader),
                unitName,
                cycleName,
                selectedText ?: throw missingProperty("selectedText", "selectedText", reader),
                mask,
                null
        )
    }

    /**
     * Filled on first use; volatile so other threads see the stored constructor.
     */
    @Volatile
    private var constructorRef: Constructor<CreateFlashcardPayloadData>? = null

    /**
     * A null value throws instead of writing JSON null, which needs nullSafe(). Null unitName or
     * cycleName still goes to the nullable adapter under its name.
     */
    override fun toJson(writer: JsonWriter, value_: CreateFlashcardPayloadData?) {
        if (null == value_) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("courseName")
        stringAdapter.toJson(writer, value_.courseName)

        writer.name("unitName")
        nullableStringAdapter.toJson(writer, value_.unitName)

        writer.name("cycleName")
        nullableStringAdapter.toJson(writer, value_.cycleName)

        writer.name("selectedText")
        stringAdapter.toJson(writer, value_.selectedText)

        writer.endObject()
    }

    override fun toString(): String {
        return buildString(48) { ->
            append("GeneratedJsonAdapter(")
            append("CreateFlashcardPayloadData")
            append(')')
        }
    }
}
