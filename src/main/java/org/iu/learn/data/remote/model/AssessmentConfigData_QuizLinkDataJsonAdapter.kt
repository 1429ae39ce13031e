/*
 * Moshi adapter for one quiz link object, mapping four JSON keys to the required string properties
 * of QuizLinkData. While reading, it fills four nullable locals as the keys appear in any order,
 * then builds the object once the JSON object closes. Each property is therefore checked twice:
 * for an explicit null while it is read, and for absence at the end. Writing emits all four keys
 * in a fixed order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.iu.learn.data.remote.model.AssessmentConfigData.QuizLinkData

internal class AssessmentConfigData_QuizLinkDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<QuizLinkData>() {
  /**
   * Option indices 0 to 3 must match the when branches below, so reordering this list means
   * reordering those branches. The JSON key filename maps to the Kotlin property fileName.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("quizId", "referenceId", "filename", "title")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "quizId")

  override fun fromJson(reader: JsonReader): QuizLinkData {
    var quizId: String? = null
    var referenceId: String? = null
    var fileName: String? = null
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null fails at once through Util.unexpectedNull, which names both the
        // property and its JSON key, e.g. fileName and filename for index 2.
        0 -> quizId = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("quizId",
            "quizId", reader)
        1 -> referenceId = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("referenceId",
            "referenceId", reader)
        2 -> fileName = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("fileName", "filename",
            reader)
        3 -> title = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("title", "title", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null and fails here with missingProperty. A
    // duplicate key simply overwrites the earlier value.
    return QuizLinkData(
        quizId = quizId ?: throw Util.missingProperty("quizId",
            "quizId", reader),
        referenceId = referenceId ?: throw Util.missingProperty(
            "referenceId", "referenceId", reader),
        fileName = fileName ?: throw Util.missingProperty("fileName",
            "filename", reader),
        title = title ?: throw Util.missingProperty("title",
            "title", reader))
  }

  override fun toJson(writer: JsonWriter, value: QuizLinkData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("quizId")
    stringAdapter.toJson(writer, value.quizId)
    writer.name("referenceId")
    stringAdapter.toJson(writer, value.referenceId)
    writer.name("filename")
    stringAdapter.toJson(writer, value.fileName)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.endObject()
  }

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("AssessmentConfigData.QuizLinkData").append(')') }
}
