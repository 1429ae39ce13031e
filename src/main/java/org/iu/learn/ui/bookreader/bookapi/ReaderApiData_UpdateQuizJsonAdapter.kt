/*
 * Converts a ReaderApiData.UpdateQuiz record to and from JSON with six keys. quizId, isStarted and
 * isFinished are required and non-null; they are checked as each value is read and again when the
 * object is built. isPassed, score and maxScore are nullable and optional, and each clears its own
 * mask bit when seen. When all three optional keys appear the primary constructor is called;
 * otherwise a cached reflective default-argument constructor fills the absent ones. Writing always
 * emits all six keys in the same order.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class ReaderApiData_UpdateQuizJsonAdapter(moshi: Moshi) :
    JsonAdapter<ReaderApiData.UpdateQuiz>() {
  private val options: JsonReader.Options = JsonReader.Options.of("quizId", "isStarted",
      "isFinished", "isPassed", "score", "maxScore")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "quizId")

  /**
   * Shared by isStarted and isFinished, both of which reject JSON null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isStarted")

  /**
   * javaObjectType requests the boxed Boolean, so a JSON null for isPassed can be read as null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isPassed")

  /**
   * One nullable Int adapter serves both score and maxScore.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "score")

  @Volatile
  private var constructorRef: Constructor<ReaderApiData.UpdateQuiz>? = null

  override fun fromJson(reader: JsonReader): ReaderApiData.UpdateQuiz {
    var quizId: String? = null
    var isStarted: Boolean? = null
    var isFinished: Boolean? = null
    var isPassed: Boolean? = null
    var score: Int? = null
    var maxScore: Int? = null
    reader.beginObject()
    // Bit numbers follow option indices: bit 3 for isPassed, 4 for score and 5 for maxScore. The
    // required keys 0 to 2 never touch the mask.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> quizId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("quizId", "quizId",
            reader)
        1 -> isStarted = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("isStarted",
            "isStarted", reader)
        2 -> isFinished = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("isFinished",
            "isFinished", reader)
        3 -> {
          // A JSON null is accepted here and still clears bit 3, so it replaces whatever default
          // the class declares.
          isPassed = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          score = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          maxScore = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc7 is -1 with bits 3, 4 and 5 cleared (0xc7 = 11000111), the state after all three
    // optional keys were read.
    if (mask0 == 0xffffffc7.toInt()) {
      return ReaderApiData.UpdateQuiz(
        quizId = quizId ?: throw missingProperty("quizId", "quizId", reader),
        isStarted = isStarted ?: throw missingProperty("isStarted", "isStarted", reader),
        isFinished = isFinished ?: throw missingProperty("isFinished", "isFinished", reader),
        isPassed = isPassed,
        score = score,
        maxScore = maxScore
      )
    }
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef ?: ReaderApiData.UpdateQuiz::class.java.getDeclaredConstructor(
        String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
        Boolean::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The required values are checked here too, because this path runs whenever any optional key
    // is missing. Example: {"quizId":"q1","isStarted":true,"isFinished":false,"score":3} gives
    // mask0 = 0xffffffef. Bits 3 and 5 stay set, so isPassed and maxScore get their declared
    // defaults while score is 3.
    return localConstructor.newInstance(
        quizId ?: throw missingProperty("quizId", "quizId", reader),
        isStarted ?: throw missingProperty("isStarted", "isStarted", reader),
        isFinished ?: throw missingProperty("isFinished", "isFinished", reader),
        isPassed,
        score,
        maxScore,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: ReaderApiData.UpdateQuiz?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("quizId")
    stringAdapter.toJson(writer, value_.quizId)
    writer.name("isStarted")
    booleanAdapter.toJson(writer, value_.isStarted)
    writer.name("isFinished")
    booleanAdapter.toJson(writer, value_.isFinished)
    writer.name("isPassed")
    // Null optional values go through the nullable adapters. Whether a null name-value pair
    // appears in the output depends on the writer's serializeNulls setting.
    nullableBooleanAdapter.toJson(writer, value_.isPassed)
    writer.name("score")
    nullableIntAdapter.toJson(writer, value_.score)
    writer.name("maxScore")
    nullableIntAdapter.toJson(writer, value_.maxScore)
    writer.endObject()
  }

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ReaderApiData.UpdateQuiz").append(')') }
}
