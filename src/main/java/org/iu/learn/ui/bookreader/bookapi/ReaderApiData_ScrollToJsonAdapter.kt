/*
 * Converts a ReaderApiData.ScrollTo to and from a JSON object with integer keys "x" and "y".
 * fromJson walks the object once, fills two local slots by key and builds the value only when both
 * keys arrived. toJson writes both keys in a fixed order through the one shared Int adapter.
 */
package org.iu.learn.ui.bookreader.bookapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class ReaderApiData_ScrollToJsonAdapter(moshi: Moshi) : JsonAdapter<ReaderApiData.ScrollTo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("x", "y")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "x")

  override fun fromJson(reader: JsonReader): ReaderApiData.ScrollTo {
    var x: Int? = null
    var y: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's position in options, so 0 is "x", 1 is "y" and -1 is any other
      // name. A repeated key overwrites the earlier value, and a JSON null for either key throws
      // here instead of being stored.
      when (reader.selectName(options)) {
        0 -> x = intAdapter.fromJson(reader) ?: throw unexpectedNull("x", "x", reader)
        1 -> y = intAdapter.fromJson(reader) ?: throw unexpectedNull("y", "y", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared is still null here and throws missingProperty, so {"x":5} fails
    // while {"x":5,"y":0} yields ScrollTo(5, 0).
    return ReaderApiData.ScrollTo(
        x = x ?: throw missingProperty("x", "x", reader),
        y = y ?: throw missingProperty("y", "y", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ReaderApiData.ScrollTo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("x")
    intAdapter.toJson(writer, value_.x)
    writer.name("y")
    intAdapter.toJson(writer, value_.y)
    writer.endObject()
  }

  /**
   * Capacity 44 is the exact length of the built text: 21 + 22 + 1 characters.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("ReaderApiData.ScrollTo").append(')') }
}
