/*
 * Converts BookData.Rendering.Engine to and from a JSON object holding the string keys "type" and
 * "version". fromJson matches each name against options by index, keeps the last value seen for
 * each key in a local and builds the engine once the object closes. toJson names both keys in that
 * order and hands each value, null included, to the one shared string adapter.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class BookData_Rendering_EngineJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BookData.Rendering.Engine>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "version")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "type")

  public override fun fromJson(reader: JsonReader): BookData.Rendering.Engine {
    var type: String? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the name's index in options, so {"version":"2","type":"x"} takes branch
      // 1 and then branch 0. A key absent from the input leaves its field null.
      when (reader.selectName(options)) {
        0 -> type = stringAdapter.fromJson(reader)
        1 -> version = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BookData.Rendering.Engine(
        type = type,
        version = version
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BookData.Rendering.Engine?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }

  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("BookData.Rendering.Engine").append(')') }
}
