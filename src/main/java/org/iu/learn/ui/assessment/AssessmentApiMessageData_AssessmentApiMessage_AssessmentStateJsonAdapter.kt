/*
 * Converts AssessmentState objects to and from JSON objects with eight keys: three strings, one
 * Boolean, three Ints and a list of answers. Each answer in the list is handled by whatever
 * adapter Moshi supplies for AssessmentAnswer. fromJson reads the keys in any order and tracks the
 * present ones in a bit mask. A complete object goes to the primary constructor, and an incomplete
 * one goes to a reflected defaulting constructor that is cached after its first lookup. toJson
 * writes every key in a fixed order.
 */
package org.iu.learn.ui.assessment

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.iu.learn.ui.assessment.AssessmentApiMessageData.AssessmentApiMessage.AssessmentState
import org.iu.learn.ui.assessment.AssessmentApiMessageData.AssessmentApiMessage.AssessmentState.AssessmentAnswer
import com.squareup.moshi.internal.Util

class AssessmentApiMessageData_AssessmentApiMessage_AssessmentStateJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AssessmentApiMessageData.AssessmentApiMessage.AssessmentState>() {

    /**
     * The index of each name is what selectName returns and must match the when branch that
     * handles it in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "quizId", "id", "assessmentType", "inProgress", "latestQuestion", "score", "maxScore",
        "answers",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "quizId",
    )

    /**
     * The boxed Boolean type lets a JSON value feed a nullable property.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(), "inProgress",
    )

    /**
     * This one boxed Int adapter serves latestQuestion, score and maxScore.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "latestQuestion",
    )

    /**
     * The list type is built as MutableList of AssessmentAnswer, so Moshi resolves a collection
     * adapter whose elements use the AssessmentAnswer adapter.
     */
    private val answersAdapter:
        JsonAdapter<List<AssessmentApiMessageData.AssessmentApiMessage.AssessmentState.AssessmentAnswer>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                AssessmentApiMessageData.AssessmentApiMessage.AssessmentState.AssessmentAnswer::class.java,
            ),
            emptySet(), "answers",
        )

    @Volatile
    private var constructor:
        Constructor<AssessmentApiMessageData.AssessmentApiMessage.AssessmentState>? = null

    override fun fromJson(reader: JsonReader): AssessmentApiMessageData.AssessmentApiMessage.AssessmentState {
        // All bits start set, and bits 0 to 7 follow the order of the keys in options, from quizId
        // (1) to answers (128).
        var mask = -1
        var quizId: String? = null
        var id: String? = null
        var assessmentType: String? = null
        var inProgress: Boolean? = null
        var latestQuestion: Int? = null
        var score: Int? = null
        var maxScore: Int? = null
        var answers: List<AssessmentAnswer>? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key yields -1, and its name and value are both consumed so that
                    // parsing continues with the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    quizId = stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    id = stringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    assessmentType = stringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    inProgress = booleanAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    latestQuestion = integerAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    score = integerAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    maxScore = integerAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    answers = answersAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }
            }
        }

        reader.endObject()

        // Every property read clears its bit; if any is missing, the constructor with default arguments is used.
        return if (mask == -256) {
            // -256 is -1 with the eight low bits cleared, meaning every key appeared, even when
            // its value was null.
            AssessmentState(quizId, id, assessmentType, inProgress, latestQuestion, score, maxScore, answers)
        } else {
            // The reflected signature mirrors the eight properties and adds the Int mask and the
            // marker type. For example, JSON holding only quizId and score leaves mask = -1 & ~1 &
            // ~32 = -34, so the six absent parameters take their declared defaults.
            val constructor = this.constructor ?: AssessmentState::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Boolean::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, MutableList::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructor = it }

            // The mask passes the absent-key bits to the constructor, and the final null fills the
            // marker slot.
            constructor.newInstance(quizId, id, assessmentType, inProgress, latestQuestion, score, maxScore, answers, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: AssessmentState?) {
        if (value_ == null) {
            // A null state is refused here; writing JSON null requires wrapping this adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("quizId")
        stringAdapter.toJson(writer, value_.quizId)

        writer.name("id")
        stringAdapter.toJson(writer, value_.id)

        writer.name("assessmentType")
        stringAdapter.toJson(writer, value_.assessmentType)

        writer.name("inProgress")
        booleanAdapter.toJson(writer, value_.inProgress)

        writer.name("latestQuestion")
        integerAdapter.toJson(writer, value_.latestQuestion)

        writer.name("score")
        integerAdapter.toJson(writer, value_.score)

        writer.name("maxScore")
        integerAdapter.toJson(writer, value_.maxScore)

        writer.name("answers")
        // The list is delegated to answersAdapter, so each element is written by the
        // AssessmentAnswer adapter.
        answersAdapter.toJson(writer, value_.answers)

        writer.endObject()
    }

    override fun toString(): String = buildString(83) { append("GeneratedJsonAdapter(").append("AssessmentApiMessageData.AssessmentApiMessage.AssessmentState").append(')') }
}
