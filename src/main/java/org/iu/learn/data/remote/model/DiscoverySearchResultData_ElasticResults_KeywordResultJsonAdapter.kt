/*
 * Turns a KeywordResult search hit into JSON and back through Moshi. All four recognised keys hold
 * strings, so one String adapter reads and writes every field. fromJson collects values by key
 * position, leaves missing ones null and skips unknown keys with their values; toJson writes the
 * four keys in the name table's order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DiscoverySearchResultData_ElasticResults_KeywordResultJsonAdapter(moshi: Moshi) :
    JsonAdapter<DiscoverySearchResultData.ElasticResults.KeywordResult>() {
  /**
   * fromJson branches on the position of a key in this list: contentId 0, cycleId 1, keyword 2,
   * sourceId 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contentId", "cycleId", "keyword",
      "sourceId")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "contentId")

  override fun fromJson(reader: JsonReader): DiscoverySearchResultData.ElasticResults.KeywordResult {
    var contentId_: String? = null
    var cycleId_: String? = null
    var keyword_: String? = null
    var sourceId_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> contentId_ = stringAdapter.fromJson(reader)
        1 -> cycleId_ = stringAdapter.fromJson(reader)
        2 -> keyword_ = stringAdapter.fromJson(reader)
        3 -> sourceId_ = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue drops the whole value of an unknown key, including any nested object or
          // array, so the reader lands on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DiscoverySearchResultData.ElasticResults.KeywordResult(
        contentId = contentId_,
        cycleId = cycleId_,
        keyword = keyword_,
        sourceId = sourceId_
    )
  }

  override fun toJson(writer: JsonWriter,
      value: DiscoverySearchResultData.ElasticResults.KeywordResult?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentId")
    stringAdapter.toJson(writer, value.contentId)
    writer.name("cycleId")
    stringAdapter.toJson(writer, value.cycleId)
    writer.name("keyword")
    stringAdapter.toJson(writer, value.keyword)
    writer.name("sourceId")
    stringAdapter.toJson(writer, value.sourceId)
    writer.endObject()
  }

  override fun toString(): String {
    // 76 = 21 prefix characters + 54 for the type name + 1 closing parenthesis.
    return buildString(76) {
        append("GeneratedJsonAdapter(").append("DiscoverySearchResultData.ElasticResults.KeywordResult").append(')') } }
}
