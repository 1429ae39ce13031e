/*
 * Converts ReaderApiData.QuizEvent to and from a JSON object with the string keys type and quizId,
 * and one shared String adapter handles both. fromJson records in an int mask which keys it read,
 * then uses that mask to choose between the plain constructor and a cached defaults constructor
 * found by reflection. toJson always writes both keys.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReaderApiData_QuizEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReaderApiData.QuizEvent>() {
    @Volatile
    private var constructorRef: Constructor<ReaderApiData.QuizEvent>? = null

    /**
     * Index 0 is type and index 1 is quizId, and the when branches in fromJson depend on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type", "quizId"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): ReaderApiData.QuizEvent? {
        reader.beginObject()

        var type: String? = null
        var quizId: String? = null
        // Bit 0 marks type as unseen and bit 1 marks quizId. Reading a key clears its bit, and a
        // repeated key just overwrites the earlier value.
        var mask = 0xffffffff.toInt()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = this.stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    quizId = this.stringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc is the value with exactly bits 0 and 1 cleared, which means both keys were
        // read.
        if (mask == 0xfffffffc.toInt()) {
            // All fields were read, invoke the constructor directly
            return ReaderApiData.QuizEvent(
                type,
                quizId
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<ReaderApiData.QuizEvent> = this.constructorRef ?:
                ReaderApiData.QuizEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Example: if only quizId arrived, the mask is 0xfffffffe, so bit 0 makes the
            // constructor use its default for type while quizId keeps the value that was read.
            return localConstructor.newInstance(
                type,
                quizId,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ReaderApiData.QuizEvent?) {
        // Null input is rejected rather than written as JSON null; the nullSafe wrapper is needed
        // to write nulls.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("type")
            stringAdapter.toJson(writer, value.type)
            writer.name("quizId")
            stringAdapter.toJson(writer, value.quizId)
            writer.endObject()
        }
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ReaderApiData.QuizEvent" + ")"
    }
}
