/*
 * Converts BookUpdateRequestData.DownloadedBookData to and from a JSON object with four string
 * keys: contentVersion, mefConverterVersion, rendererVersion and sourceId. One string adapter
 * serves all four fields because they share a type. fromJson assigns each value by the index
 * selectName returns and builds the object after leaving it. toJson names all four keys in the
 * same order as options and hands each value, null included, to that adapter.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class BookUpdateRequestData_DownloadedBookDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BookUpdateRequestData.DownloadedBookData>() {
  /**
   * Positions in this list are the indices in the when below, from contentVersion at 0 to sourceId
   * at 3. Reordering one list without the other would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contentVersion",
      "mefConverterVersion", "rendererVersion", "sourceId")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "contentVersion")

  public override fun fromJson(reader: JsonReader): BookUpdateRequestData.DownloadedBookData {
    var contentVersion: String? = null
    var mefConverterVersion: String? = null
    var rendererVersion: String? = null
    var sourceId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> contentVersion = stringAdapter.fromJson(reader)
        1 -> mefConverterVersion = stringAdapter.fromJson(reader)
        2 -> rendererVersion = stringAdapter.fromJson(reader)
        3 -> sourceId = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BookUpdateRequestData.DownloadedBookData(
        contentVersion = contentVersion,
        mefConverterVersion = mefConverterVersion,
        rendererVersion = rendererVersion,
        sourceId = sourceId
    )
  }

  public override fun toJson(writer: JsonWriter,
      value_: BookUpdateRequestData.DownloadedBookData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentVersion")
    stringAdapter.toJson(writer, value_.contentVersion)
    writer.name("mefConverterVersion")
    stringAdapter.toJson(writer, value_.mefConverterVersion)
    writer.name("rendererVersion")
    stringAdapter.toJson(writer, value_.rendererVersion)
    writer.name("sourceId")
    stringAdapter.toJson(writer, value_.sourceId)
    writer.endObject()
  }

  public override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("BookUpdateRequestData.DownloadedBookData")
      append(')') }
}
