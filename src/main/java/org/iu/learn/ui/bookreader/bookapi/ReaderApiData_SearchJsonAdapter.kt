/*
 * Converts a ReaderApiData.Search to and from a JSON object holding a "string" text and a nested
 * "color" value. Reading fills two local slots by key index and skips unknown keys. The color is
 * handed to whatever adapter Moshi supplies for ReaderApiData.Color. Both keys are required and
 * non-null, and writing emits the same two keys in the same order.
 */
package org.iu.learn.ui.bookreader.bookapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class ReaderApiData_SearchJsonAdapter(moshi: Moshi) : JsonAdapter<ReaderApiData.Search>() {
  private val options: JsonReader.Options = JsonReader.Options.of("string", "color")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "string")

  /**
   * Looked up once when this adapter is built, then reused for every read and write of the nested
   * color.
   */
  private val colorAdapter: JsonAdapter<ReaderApiData.Color> =
      moshi.adapter(ReaderApiData.Color::class.java, emptySet(), "color")

  override fun fromJson(reader: JsonReader): ReaderApiData.Search {
    var string: String? = null
    var color: ReaderApiData.Color? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Index 0 is "string" and 1 is "color". A JSON null for either throws at once, before the
        // missing-key check after the loop is reached.
        0 -> string = stringAdapter.fromJson(reader) ?: throw unexpectedNull("string", "string",
            reader)
        1 -> color = colorAdapter.fromJson(reader) ?: throw unexpectedNull("color", "color",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only a key absent from the whole object is still null here, and it throws missingProperty
    // naming that key.
    return ReaderApiData.Search(
        string = string ?: throw missingProperty("string", "string", reader),
        color = color ?: throw missingProperty("color", "color", reader)
    )
  }

  /**
   * A null value is rejected outright, so callers that need null written must wrap this adapter
   * with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ReaderApiData.Search?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("string")
    stringAdapter.toJson(writer, value_.string)
    writer.name("color")
    colorAdapter.toJson(writer, value_.color)
    writer.endObject()
  }

  /**
   * 42 is the exact length of the result: 21 + 20 + 1 characters.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ReaderApiData.Search").append(')') }
}
