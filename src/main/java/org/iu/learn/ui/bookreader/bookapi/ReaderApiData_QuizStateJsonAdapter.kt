/*
 * Converts ReaderApiData.QuizState to and from a JSON object that holds a quiz id, three flags and
 * three counters. fromJson sends each known key to a String, Boolean or Int adapter, keeps the
 * values in nullable locals and clears one bit per key in an int mask. It uses the plain
 * constructor when all seven keys appear; otherwise it passes the mask to the defaults
 * constructor, which is found once by reflection and cached in constructorRef. toJson writes all
 * seven keys in the order of the options list.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReaderApiData_QuizStateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReaderApiData.QuizState>() {
    @Volatile
    private var constructorRef: Constructor<ReaderApiData.QuizState>? = null

    /**
     * The indices 0 to 6 that selectName returns follow this order, and the when branches and mask
     * bits must line up with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "quizId", "isPassed", "isStarted", "isFinished", "currentQuestion", "score", "maxScore"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "quizId")

    /**
     * Boolean::class.javaObjectType asks for the boxed type, so the adapter's result fits the
     * nullable locals. The same adapter is shared by isPassed, isStarted and isFinished.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isPassed")

    /**
     * This Int adapter, also for the boxed type, serves currentQuestion, score and maxScore.
     */
    private val integerAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "currentQuestion")

    override fun fromJson(reader: JsonReader): ReaderApiData.QuizState? {
        reader.beginObject()

        var quizId: String? = null
        var isPassed: Boolean? = null
        var isStarted: Boolean? = null
        var isFinished: Boolean? = null
        var currentQuestion: Int? = null
        var score: Int? = null
        var maxScore: Int? = null
        // Bit 0 is quizId, bits 1 to 3 are the three flags and bits 4 to 6 are currentQuestion,
        // score and maxScore. A bit stays set until its key is read.
        var mask = 0xffffffff.toInt()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    quizId = this.stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    isPassed = this.booleanAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    isStarted = this.booleanAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    isFinished = this.booleanAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    currentQuestion = this.integerAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    score = this.integerAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    maxScore = this.integerAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 has exactly the low seven bits cleared, so every key was present. Explicit
        // JSON nulls count as present, so those fields get null rather than a default.
        if (mask == 0xffffff80.toInt()) {
            // All fields were read, invoke the constructor directly
            return ReaderApiData.QuizState(
                quizId,
                isPassed,
                isStarted,
                isFinished,
                currentQuestion,
                score,
                maxScore
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<ReaderApiData.QuizState> = this.constructorRef
                ?: ReaderApiData.QuizState::class.java.getDeclaredConstructor(
                    String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Example: a payload missing only score leaves bit 5 set, giving the mask 0xffffffa0,
            // so the constructor uses the default for score and keeps the other six values. The
            // lookup above uses boxed Boolean and Int for the nullable parameters and a primitive
            // int for the mask. The final null fills the marker parameter.
            return localConstructor.newInstance(
                quizId,
                isPassed,
                isStarted,
                isFinished,
                currentQuestion,
                score,
                maxScore,
                mask,

                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ReaderApiData.QuizState?) {
        // A null value throws instead of being written as JSON null; nullSafe must wrap the
        // adapter to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            // Writes all seven keys in a fixed order whether or not their values are null, so the
            // output always has the same shape.
            writer.beginObject()
            writer.name("quizId")
            stringAdapter.toJson(writer, value.quizId)
            writer.name("isPassed")
            booleanAdapter.toJson(writer, value.isPassed)
            writer.name("isStarted")
            booleanAdapter.toJson(writer, value.isStarted)
            writer.name("isFinished")
            booleanAdapter.toJson(writer, value.isFinished)
            writer.name("currentQuestion")
            integerAdapter.toJson(writer, value.currentQuestion)
            writer.name("score")
            integerAdapter.toJson(writer, value.score)
            writer.name("maxScore")
            integerAdapter.toJson(writer, value.maxScore)
            writer.endObject()
        }
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ReaderApiData.QuizState" + ")"
    }
}
