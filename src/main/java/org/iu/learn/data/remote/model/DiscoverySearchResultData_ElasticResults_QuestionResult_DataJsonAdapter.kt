/*
 * Maps one question entry of a search result between JSON and its model with Moshi. Eight keys are
 * recognised: answers is an array of strings handled by a list adapter, and the other seven are
 * strings sharing one String adapter. fromJson stores each value by the key's position in the name
 * table, leaves missing keys null and skips the rest; toJson writes all eight keys in that same
 * order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DiscoverySearchResultData_ElasticResults_QuestionResult_DataJsonAdapter(moshi: Moshi) :
    JsonAdapter<DiscoverySearchResultData.ElasticResults.QuestionResult.Data>() {
  /**
   * Positions 0 to 7 here are the branch numbers in fromJson, so answers is 0 and type is 7.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("answers", "bookTitle", "cycleId",
      "questionId", "quizId", "sourceId", "statement", "type")

  private val listOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "answers")

  /**
   * Reused for bookTitle, cycleId, questionId, quizId, sourceId, statement and type; the name
   * given does not limit it to one field.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "bookTitle")

  override fun fromJson(reader: JsonReader):
      DiscoverySearchResultData.ElasticResults.QuestionResult.Data {
    var answers_: List<String>? = null
    var bookTitle_: String? = null
    var cycleId_: String? = null
    var questionId_: String? = null
    var quizId_: String? = null
    var sourceId_: String? = null
    var statement_: String? = null
    var type_: String? = null
    reader.beginObject()
    // The loop runs until the object's closing brace, so keys may arrive in any order.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> answers_ = listOfStringAdapter.fromJson(reader)
        1 -> bookTitle_ = stringAdapter.fromJson(reader)
        2 -> cycleId_ = stringAdapter.fromJson(reader)
        3 -> questionId_ = stringAdapter.fromJson(reader)
        4 -> quizId_ = stringAdapter.fromJson(reader)
        5 -> sourceId_ = stringAdapter.fromJson(reader)
        6 -> statement_ = stringAdapter.fromJson(reader)
        7 -> type_ = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DiscoverySearchResultData.ElasticResults.QuestionResult.Data(
        answers = answers_,
        bookTitle = bookTitle_,
        cycleId = cycleId_,
        questionId = questionId_,
        quizId = quizId_,
        sourceId = sourceId_,
        statement = statement_,
        type = type_
    )
  }

  override fun toJson(writer: JsonWriter,
      value: DiscoverySearchResultData.ElasticResults.QuestionResult.Data?) {
    if (value == null) {
      // A null value is refused with an exception; callers writing nullable entries must use
      // nullSafe() on this adapter.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("answers")
    listOfStringAdapter.toJson(writer, value.answers)
    writer.name("bookTitle")
    stringAdapter.toJson(writer, value.bookTitle)
    writer.name("cycleId")
    stringAdapter.toJson(writer, value.cycleId)
    writer.name("questionId")
    stringAdapter.toJson(writer, value.questionId)
    writer.name("quizId")
    stringAdapter.toJson(writer, value.quizId)
    writer.name("sourceId")
    stringAdapter.toJson(writer, value.sourceId)
    writer.name("statement")
    stringAdapter.toJson(writer, value.statement)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.endObject()
  }

  override fun toString(): String {
    // 82 = 21 prefix characters + 60 for the type name + 1 closing parenthesis.
    return buildString(82) {
        append("GeneratedJsonAdapter(").append("DiscoverySearchResultData.ElasticResults.QuestionResult.Data").append(')') } }
}
