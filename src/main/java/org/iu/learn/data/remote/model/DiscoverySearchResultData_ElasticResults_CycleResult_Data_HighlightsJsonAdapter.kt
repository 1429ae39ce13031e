/*
 * Converts the Highlights part of a cycle search result between JSON and its model through Moshi.
 * Both recognised keys, content and title, hold arrays of strings, so a single list adapter parses
 * and writes each. A missing key leaves its list null, other keys are skipped, and toJson writes
 * content before title.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DiscoverySearchResultData_ElasticResults_CycleResult_Data_HighlightsJsonAdapter(moshi: Moshi) :
    JsonAdapter<DiscoverySearchResultData.ElasticResults.CycleResult.Data.Highlights>() {
  /**
   * Index 0 is content and 1 is title in the when below; the two must stay in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("content", "title")

  private val listOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "content")

  override fun fromJson(reader: JsonReader):
      DiscoverySearchResultData.ElasticResults.CycleResult.Data.Highlights {
    var content_: List<String>? = null
    var title_: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> content_ = listOfStringAdapter.fromJson(reader)
        1 -> title_ = listOfStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DiscoverySearchResultData.ElasticResults.CycleResult.Data.Highlights(
        content = content_,
        title = title_
    )
  }

  override fun toJson(writer: JsonWriter,
      value: DiscoverySearchResultData.ElasticResults.CycleResult.Data.Highlights?) {
    // Writing null needs nullSafe() around this adapter; called bare, it throws.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    listOfStringAdapter.toJson(writer, value.content)
    writer.name("title")
    listOfStringAdapter.toJson(writer, value.title)
    writer.endObject()
  }

  override fun toString(): String {
    // 90 = 21 prefix characters + 68 for the type name + 1 for the parenthesis.
    return buildString(90) {
        append("GeneratedJsonAdapter(").append("DiscoverySearchResultData.ElasticResults.CycleResult.Data.Highlights").append(')') } }
}
