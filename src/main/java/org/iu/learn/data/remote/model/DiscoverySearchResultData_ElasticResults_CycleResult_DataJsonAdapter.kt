/*
 * Maps one Data entry of a cycle search result between JSON and its model with Moshi. The parent
 * CycleResult adapter reaches it through its list adapter, and it in turn asks Moshi for the
 * Highlights adapter, so nested highlight objects are parsed by that class. Seven keys are
 * recognised; each missing one leaves a null field and any other key is skipped with its whole
 * value. toJson writes all seven keys in the same order as the name table.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DiscoverySearchResultData_ElasticResults_CycleResult_DataJsonAdapter(moshi: Moshi) :
    JsonAdapter<DiscoverySearchResultData.ElasticResults.CycleResult.Data>() {
  /**
   * Indexes 0 to 6 in this list are the branch numbers in fromJson; a new key must be appended
   * here and given its own branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("areaOfCompetence", "bookTitle",
      "content", "cycleId", "highlights", "sourceId", "unitId")

  private val listOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "areaOfCompetence")

  /**
   * One String adapter instance serves all five string fields; the field name passed here does not
   * limit it to bookTitle.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "bookTitle")

  private val highlightsAdapter: JsonAdapter<
      DiscoverySearchResultData.ElasticResults.CycleResult.Data.Highlights?> =
      moshi.adapter(DiscoverySearchResultData.ElasticResults.CycleResult.Data.Highlights::class.java,
      emptySet(), "highlights")

  override fun fromJson(reader: JsonReader): DiscoverySearchResultData.ElasticResults.CycleResult.Data {
    var areaOfCompetence_: List<String>? = null
    var bookTitle_: String? = null
    var content_: String? = null
    var cycleId_: String? = null
    var highlights_: DiscoverySearchResultData.ElasticResults.CycleResult.Data.Highlights? = null
    var sourceId_: String? = null
    var unitId_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> areaOfCompetence_ = listOfStringAdapter.fromJson(reader)
        1 -> bookTitle_ = stringAdapter.fromJson(reader)
        2 -> content_ = stringAdapter.fromJson(reader)
        3 -> cycleId_ = stringAdapter.fromJson(reader)
        // highlights is read as a nested object by its own adapter rather than as text.
        4 -> highlights_ = highlightsAdapter.fromJson(reader)
        5 -> sourceId_ = stringAdapter.fromJson(reader)
        6 -> unitId_ = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DiscoverySearchResultData.ElasticResults.CycleResult.Data(
        areaOfCompetence = areaOfCompetence_,
        bookTitle = bookTitle_,
        content = content_,
        cycleId = cycleId_,
        highlights = highlights_,
        sourceId = sourceId_,
        unitId = unitId_
    )
  }

  override fun toJson(writer: JsonWriter,
      value: DiscoverySearchResultData.ElasticResults.CycleResult.Data?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("areaOfCompetence")
    // areaOfCompetence goes out as a JSON array of strings, the same shape fromJson reads back.
    listOfStringAdapter.toJson(writer, value.areaOfCompetence)
    writer.name("bookTitle")
    stringAdapter.toJson(writer, value.bookTitle)
    writer.name("content")
    stringAdapter.toJson(writer, value.content)
    writer.name("cycleId")
    stringAdapter.toJson(writer, value.cycleId)
    writer.name("highlights")
    highlightsAdapter.toJson(writer, value.highlights)
    writer.name("sourceId")
    stringAdapter.toJson(writer, value.sourceId)
    writer.name("unitId")
    stringAdapter.toJson(writer, value.unitId)
    writer.endObject()
  }

  override fun toString(): String {
    // 79 is the exact text length: 21-character prefix, 57-character type name and the closing
    // parenthesis.
    return buildString(79) {
        append("GeneratedJsonAdapter(").append("DiscoverySearchResultData.ElasticResults.CycleResult.Data").append(')') } }
}
