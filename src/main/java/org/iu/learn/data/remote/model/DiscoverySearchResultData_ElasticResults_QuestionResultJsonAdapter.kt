/*
 * Reads and writes the QuestionResult search model as JSON with Moshi. Its keys match the cycle
 * result's: four strings and a "data" array, here made of QuestionResult.Data entries whose
 * adapter Moshi supplies through a parameterised List type. fromJson fills fields by key position,
 * leaving absent ones null and skipping unknown keys; toJson writes the five keys in table order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DiscoverySearchResultData_ElasticResults_QuestionResultJsonAdapter(moshi: Moshi) :
    JsonAdapter<DiscoverySearchResultData.ElasticResults.QuestionResult>() {
  /**
   * The when in fromJson uses each key's index here, so "data" at index 2 must line up with the
   * dataList branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bookTitle", "contentId",
      "data", "lang", "sourceId")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "bookTitle")

  /**
   * Types.newParameterizedType builds List<Data> so Moshi can pick the element adapter; a raw List
   * class would lose the element type.
   */
  private val dataListAdapter:
      JsonAdapter<List<DiscoverySearchResultData.ElasticResults.QuestionResult.Data>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      DiscoverySearchResultData.ElasticResults.QuestionResult.Data::class.java), emptySet(),
      "dataList")

  override fun fromJson(reader: JsonReader):
      DiscoverySearchResultData.ElasticResults.QuestionResult {
    var bookTitle_: String? = null
    var contentId_: String? = null
    var dataList_: List<DiscoverySearchResultData.ElasticResults.QuestionResult.Data>? = null
    var lang_: String? = null
    var sourceId_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> bookTitle_ = stringAdapter.fromJson(reader)
        1 -> contentId_ = stringAdapter.fromJson(reader)
        // If a key repeats, each read overwrites the earlier value, so the last occurrence wins.
        2 -> dataList_ = dataListAdapter.fromJson(reader)
        3 -> lang_ = stringAdapter.fromJson(reader)
        4 -> sourceId_ = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DiscoverySearchResultData.ElasticResults.QuestionResult(
        bookTitle = bookTitle_,
        contentId = contentId_,
        dataList = dataList_,
        lang = lang_,
        sourceId = sourceId_
    )
  }

  override fun toJson(writer: JsonWriter,
      value: DiscoverySearchResultData.ElasticResults.QuestionResult?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bookTitle")
    stringAdapter.toJson(writer, value.bookTitle)
    writer.name("contentId")
    stringAdapter.toJson(writer, value.contentId)
    writer.name("data")
    dataListAdapter.toJson(writer, value.dataList)
    writer.name("lang")
    stringAdapter.toJson(writer, value.lang)
    writer.name("sourceId")
    stringAdapter.toJson(writer, value.sourceId)
    writer.endObject()
  }

  override fun toString(): String {
    // 77 = 21 prefix characters + 55 for the type name + 1 closing parenthesis.
    return buildString(77) {
        append("GeneratedJsonAdapter(").append("DiscoverySearchResultData.ElasticResults.QuestionResult").append(')') } }
}
