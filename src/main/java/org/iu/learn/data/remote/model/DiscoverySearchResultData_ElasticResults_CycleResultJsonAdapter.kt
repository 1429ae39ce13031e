/*
 * Reads and writes the CycleResult search model as JSON through Moshi. fromJson walks one object,
 * matches each key against a fixed name table and passes the value either to a shared String
 * adapter or to a list adapter whose element adapter Moshi looks up for the nested Data type. Keys
 * that never appear leave their field null, and unknown keys are skipped. toJson emits the same
 * five keys in table order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DiscoverySearchResultData_ElasticResults_CycleResultJsonAdapter(moshi: Moshi) :
    JsonAdapter<DiscoverySearchResultData.ElasticResults.CycleResult>() {
  /**
   * selectName returns a key's index in this list, so the numbered when branches in fromJson
   * depend on this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bookTitle", "contentId",
      "data", "lang", "sourceId")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "bookTitle")

  private val dataListAdapter:
      JsonAdapter<List<DiscoverySearchResultData.ElasticResults.CycleResult.Data>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      DiscoverySearchResultData.ElasticResults.CycleResult.Data::class.java), emptySet(), "dataList")

  override fun fromJson(reader: JsonReader): DiscoverySearchResultData.ElasticResults.CycleResult {
    var bookTitle_: String? = null
    var contentId_: String? = null
    var dataList_: List<DiscoverySearchResultData.ElasticResults.CycleResult.Data>? = null
    var lang_: String? = null
    var sourceId_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> bookTitle_ = stringAdapter.fromJson(reader)
        1 -> contentId_ = stringAdapter.fromJson(reader)
        // The JSON key "data" fills the dataList property; if a key repeats, the later value
        // overwrites the earlier one.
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
    return DiscoverySearchResultData.ElasticResults.CycleResult(
        bookTitle = bookTitle_,
        contentId = contentId_,
        dataList = dataList_,
        lang = lang_,
        sourceId = sourceId_
    )
  }

  override fun toJson(writer: JsonWriter,
      value: DiscoverySearchResultData.ElasticResults.CycleResult?) {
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
    // The capacity 74 is the exact length: 21 for the prefix, 52 for the type name and 1 for the
    // closing parenthesis.
    return buildString(74) {
        append("GeneratedJsonAdapter(").append("DiscoverySearchResultData.ElasticResults.CycleResult").append(')') } }
}
