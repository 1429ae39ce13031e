/*
 * Reads and writes DiscoverySearchRequestData as a JSON object. The nested filters go to the
 * Filters adapter obtained from Moshi, while strings and integers go to shared adapters. fromJson
 * collects each field into a nullable local while scanning names, rejects an explicit JSON null at
 * once, and after the object closes rejects any field that never appeared. toJson requires a
 * non-null value and writes the five names in a fixed order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class DiscoverySearchRequestDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DiscoverySearchRequestData>() {
  /**
   * Positions 0 to 4 here are the indexes matched by the when branches in fromJson, so the two
   * must stay in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("filters", "highlightTag",
      "limit", "searchTerm", "videoLimit")

  private val filtersAdapter: JsonAdapter<DiscoverySearchRequestData.Filters> =
      moshi.adapter(DiscoverySearchRequestData.Filters::class.java, emptySet(), "filters")

  /**
   * This one adapter serves both highlightTag and searchTerm.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "highlightTag")

  /**
   * This one adapter serves both limit and videoLimit.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "limit")

  override fun fromJson(reader: JsonReader): DiscoverySearchRequestData {
    // A null local means the key has not been seen yet. That holds only because an explicit null
    // is rejected as soon as it is read.
    var filters: DiscoverySearchRequestData.Filters? = null
    var highlightTag: String? = null
    var limit: Int? = null
    var searchTerm: String? = null
    var videoLimit: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For example, {"filters": null} fails here with unexpectedNull instead of later as a
        // missing property.
        0 -> filters = filtersAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("filters", "filters", reader)
        1 -> highlightTag = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("highlightTag", "highlightTag", reader)
        2 -> limit = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("limit", "limit", reader)
        3 -> searchTerm = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("searchTerm", "searchTerm", reader)
        4 -> videoLimit = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("videoLimit", "videoLimit", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each elvis throw turns an absent key into a missingProperty error, checked in argument
    // order, so a body holding only searchTerm fails first on filters.
    return DiscoverySearchRequestData(
        filters = filters ?: throw Util.missingProperty("filters", "filters", reader),
        highlightTag = highlightTag ?: throw Util.missingProperty("highlightTag", "highlightTag",
            reader),
        limit = limit ?: throw Util.missingProperty("limit", "limit", reader),
        searchTerm = searchTerm ?: throw Util.missingProperty("searchTerm", "searchTerm", reader),
        videoLimit = videoLimit ?: throw Util.missingProperty("videoLimit", "videoLimit", reader)
    )
  }

  /**
   * Values are written exactly as held, with no range check on limit or videoLimit.
   */
  override fun toJson(writer: JsonWriter, value_: DiscoverySearchRequestData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("filters")
    filtersAdapter.toJson(writer, value_.filters)
    writer.name("highlightTag")
    stringAdapter.toJson(writer, value_.highlightTag)
    writer.name("limit")
    intAdapter.toJson(writer, value_.limit)
    writer.name("searchTerm")
    stringAdapter.toJson(writer, value_.searchTerm)
    writer.name("videoLimit")
    intAdapter.toJson(writer, value_.videoLimit)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(DiscoverySearchRequestData)"
}
