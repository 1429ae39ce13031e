/*
 * Reads and writes the four boolean flags of DiscoverySearchRequestData.Filters as a JSON object,
 * all through one Boolean adapter from Moshi. Each flag must be present and non-null. An explicit
 * null fails as soon as it is read, and a flag still absent when the object closes fails during
 * construction. Unknown names are skipped together with their values, and writing emits the four
 * flags in declaration order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class DiscoverySearchRequestData_FiltersJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DiscoverySearchRequestData.Filters>() {
  /**
   * The index of each name here must match its branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cycleResults", "keywordResults",
      "questionResults", "videoResults")

  /**
   * This one adapter serves all four flags.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "cycleResults")

  override fun fromJson(reader: JsonReader): DiscoverySearchRequestData.Filters {
    var cycleResults: Boolean? = null
    var keywordResults: Boolean? = null
    var questionResults: Boolean? = null
    var videoResults: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null fails here and names the flag before any later flag is read.
        0 -> cycleResults = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("cycleResults", "cycleResults", reader)
        1 -> keywordResults = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("keywordResults", "keywordResults", reader)
        2 -> questionResults = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("questionResults", "questionResults", reader)
        3 -> videoResults = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("videoResults", "videoResults", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checks run in constructor argument order, so {"videoResults": true} reports cycleResults as
    // missing first.
    return DiscoverySearchRequestData.Filters(
        cycleResults = cycleResults ?: throw Util.missingProperty("cycleResults", "cycleResults",
            reader),
        keywordResults = keywordResults ?: throw Util.missingProperty("keywordResults",
            "keywordResults", reader),
        questionResults = questionResults ?: throw Util.missingProperty("questionResults",
            "questionResults", reader),
        videoResults = videoResults ?: throw Util.missingProperty("videoResults", "videoResults",
            reader)
    )
  }

  /**
   * The flags are non-null properties, so each call writes all four as JSON booleans.
   */
  override fun toJson(writer: JsonWriter, value_: DiscoverySearchRequestData.Filters?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cycleResults")
    booleanAdapter.toJson(writer, value_.cycleResults)
    writer.name("keywordResults")
    booleanAdapter.toJson(writer, value_.keywordResults)
    writer.name("questionResults")
    booleanAdapter.toJson(writer, value_.questionResults)
    writer.name("videoResults")
    booleanAdapter.toJson(writer, value_.videoResults)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(DiscoverySearchRequestData.Filters)"
}
