/*
 * Converts AssessmentAnswer objects to and from JSON objects with seven keys. The value key uses a
 * String adapter that Moshi selects with the RawJsonString qualifier, while the other strings use
 * the plain String adapter. fromJson reads the keys in any order and clears one mask bit per key
 * it meets. It then calls the primary constructor when all seven are present, or a cached
 * reflected defaulting constructor otherwise. toJson writes all seven keys in a fixed order and
 * uses the same qualified adapter for value.
 */
package org.iu.learn.ui.assessment

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.iu.learn.ui.assessment.AssessmentApiMessageData.AssessmentApiMessage.AssessmentState.AssessmentAnswer
import org.iu.learn.util.RawJsonString
import com.squareup.moshi.internal.Util

class AssessmentApiMessageData_AssessmentApiMessage_AssessmentState_AssessmentAnswerJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AssessmentApiMessageData.AssessmentApiMessage.AssessmentState.AssessmentAnswer>() {

    /**
     * selectName returns an index into this list, and each index has a matching branch in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "questionType", "questionId", "startedAt", "finishedAt", "score", "maxScore", "value",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "questionType",
    )

    /**
     * This one boxed Int adapter reads and writes questionId, score and maxScore, so JSON values
     * can fill the nullable Int properties.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "questionId",
    )

    /**
     * Looked up with the RawJsonString qualifier, so value may be read and written by a different
     * adapter from the one used for the other string keys.
     */
    private val rawStringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        setOf(RawJsonString()), "value",
    )

    @Volatile
    private var constructor: Constructor<AssessmentApiMessageData.AssessmentApiMessage.AssessmentState.AssessmentAnswer>? =
        null

    override fun fromJson(reader: JsonReader): AssessmentApiMessageData.AssessmentApiMessage.AssessmentState.AssessmentAnswer {
        // Every bit starts set: questionType is bit 1, questionId 2, startedAt 4, finishedAt 8,
        // score 16, maxScore 32 and value 64.
        var mask = -1
        var questionType: String? = null
        var questionId: Int? = null
        var startedAt: String? = null
        var finishedAt: String? = null
        var score: Int? = null
        var maxScore: Int? = null
        var value: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unmatched keys return -1, and skipping both the name and the value keeps the
                    // reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    questionType = stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    questionId = integerAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    startedAt = stringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    finishedAt = stringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    score = integerAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    maxScore = integerAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    value = rawStringAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
            }
        }

        reader.endObject()

        // Every property read clears its bit; if any is missing, the constructor with default arguments is used.
        return if (mask == -128) {
            // -128 means all seven low bits were cleared, so every key appeared, with explicit
            // nulls counted as present.
            AssessmentAnswer(
                questionType,
                questionId,
                startedAt,
                finishedAt,
                score,
                maxScore,
                value,
            )
        } else {
            // Otherwise the defaulting constructor is used, with the mask marking absent keys. An
            // answer without value leaves mask = -1 & ~63 = -64, so only value takes its declared
            // default.
            val constructor = this.constructor ?: AssessmentAnswer::class.java.getDeclaredConstructor(String::class.java, Int::class.javaObjectType, String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructor = it }

            // The trailing null fills the marker parameter of the reflected signature.
            constructor.newInstance(questionType, questionId, startedAt, finishedAt, score, maxScore, value, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: AssessmentAnswer?) {
        if (value_ == null) {
            // Null input raises an exception instead of writing JSON null; wrap the adapter with
            // nullSafe() to allow it.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("questionType")
        stringAdapter.toJson(writer, value_.questionType)

        writer.name("questionId")
        integerAdapter.toJson(writer, value_.questionId)

        writer.name("startedAt")
        stringAdapter.toJson(writer, value_.startedAt)

        writer.name("finishedAt")
        stringAdapter.toJson(writer, value_.finishedAt)

        writer.name("score")
        integerAdapter.toJson(writer, value_.score)

        writer.name("maxScore")
        integerAdapter.toJson(writer, value_.maxScore)

        writer.name("value")
        // The qualified adapter writes value, matching how fromJson reads it.
        rawStringAdapter.toJson(writer, value_.value)

        writer.endObject()
    }

    override fun toString(): String = buildString(100) { append("GeneratedJsonAdapter(").append("AssessmentApiMessageData.AssessmentApiMessage.AssessmentState.AssessmentAnswer").append(')') }
}
