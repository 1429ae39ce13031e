/*
 * Converts ReaderApiData.QuizLink to and from a JSON object with five string keys: assessmentType,
 * quizId, referenceId, fileName and title. fromJson decodes each known key with one shared String
 * adapter and clears a bit per key in an int mask, and it skips unknown keys. If all five keys
 * appear it calls the plain constructor; otherwise it passes the mask to the defaults constructor,
 * which is looked up once by reflection and cached in constructorRef. toJson writes the five keys
 * back in the same fixed order.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReaderApiData_QuizLinkJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReaderApiData.QuizLink>() {
    @Volatile
    private var constructorRef: Constructor<ReaderApiData.QuizLink>? = null

    /**
     * selectName returns indices 0 to 4 in this order, and the branches in fromJson rely on that.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "assessmentType", "quizId", "referenceId", "fileName", "title"
    )

    /**
     * The one String adapter serves all five keys, so every field is decoded and encoded the same
     * way.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "assessmentType")

    override fun fromJson(reader: JsonReader): ReaderApiData.QuizLink? {
        reader.beginObject()

        var assessmentType: String? = null
        var quizId: String? = null
        var referenceId: String? = null
        var fileName: String? = null
        var title: String? = null
        // Bits 0 to 4 stand for assessmentType, quizId, referenceId, fileName and title, and a bit
        // stays set while its key is unseen.
        var mask = 0xffffffff.toInt()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    assessmentType = this.stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    quizId = this.stringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    referenceId = this.stringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    fileName = this.stringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    title = this.stringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is the mask with exactly the low five bits cleared, meaning every key was
        // read, even if some carried JSON null.
        if (mask == 0xffffffe0.toInt()) {
            // All fields were read, invoke the constructor directly
            return ReaderApiData.QuizLink(
                assessmentType,
                quizId,
                referenceId,
                fileName,
                title
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<ReaderApiData.QuizLink> = this.constructorRef ?:
                    ReaderApiData.QuizLink::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Example: JSON with assessmentType, quizId and title but no referenceId or fileName
            // ends with the mask 0xffffffec. Bits 2 and 3 stay set, so those two parameters take
            // the class defaults. The lookup's parameter types must match the constructor exactly,
            // or getDeclaredConstructor throws.
            return localConstructor.newInstance(
                assessmentType,
                quizId,
                referenceId,
                fileName,
                title,
                mask,

                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ReaderApiData.QuizLink?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            // Every key is written even when its value is null, and the shared String adapter
            // decides what a null value becomes in the output.
            writer.beginObject()
            writer.name("assessmentType")
            stringAdapter.toJson(writer, value.assessmentType)
            writer.name("quizId")
            stringAdapter.toJson(writer, value.quizId)
            writer.name("referenceId")
            stringAdapter.toJson(writer, value.referenceId)
            writer.name("fileName")
            stringAdapter.toJson(writer, value.fileName)
            writer.name("title")
            stringAdapter.toJson(writer, value.title)
            writer.endObject()
        }
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ReaderApiData.QuizLink" + ")"
    }
}
