/*
 * Moshi adapter that reads and writes AssessmentConfigData as a JSON object with one key,
 * quizLinks. It hands the list itself to an adapter that Moshi resolves for List of QuizLinkData.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.iu.learn.data.remote.model.AssessmentConfigData.QuizLinkData

internal class AssessmentConfigDataJsonAdapter(moshi: Moshi) : JsonAdapter<AssessmentConfigData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("quizLinks")

  /**
   * Resolved once per adapter instance. Parsing of each list element is left to the adapter Moshi
   * supplies for QuizLinkData.
   */
  private val quizLinksAdapter: JsonAdapter<List<QuizLinkData>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      QuizLinkData::class.java), emptySet(), "quizLinks")

  override fun fromJson(reader: JsonReader): AssessmentConfigData {
    var quizLinks: List<QuizLinkData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for quizLinks or -1 for any other key. Unknown keys are skipped
      // together with their values, so extra fields are tolerated.
      when (reader.selectName(options)) {
        0 -> quizLinks = quizLinksAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing quizLinks key and an explicit null both leave the field null, and no error is
    // raised.
    return AssessmentConfigData(
        quizLinks = quizLinks)
  }

  override fun toJson(writer: JsonWriter, value: AssessmentConfigData?) {
    // A null top-level value is rejected here. Callers that need null output must wrap this
    // adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("quizLinks")
    quizLinksAdapter.toJson(writer, value.quizLinks)
    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("AssessmentConfigData").append(')') }
}
