/*
 * Reads and writes MicroAppPropertyData.Offline as a JSON object with string keys "hash" and
 * "zipPath", both handled by one shared nullable String adapter. Keys are matched by their
 * position in options, and toJson names both keys in that same order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.iu.learn.data.remote.model.MicroAppPropertyData.Offline

@Suppress("unused", "REDUNDANT_OVERRIDE")
class MicroAppPropertyData_OfflineJsonAdapter(moshi: Moshi) : JsonAdapter<Offline>() {
  private val options: Options = Options.of("hash", "zipPath")

  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java,
      emptySet(), "hash")

  override fun fromJson(reader: JsonReader): Offline {
    var hash: String? = null
    var zipPath: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is "hash" and 1 is "zipPath". A key missing from the input leaves its field null
      // rather than failing the read.
      when (reader.selectName(options)) {
        0 -> hash = stringAdapter.fromJson(reader)
        1 -> zipPath = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Offline(
        hash = hash,
        zipPath = zipPath
    )
  }

  override fun toJson(writer: JsonWriter, value: Offline?) {
    // A null top-level value is refused here. Callers that want null output must wrap this adapter
    // with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hash")
    stringAdapter.toJson(
        writer,
        value.hash
    )
    writer.name("zipPath")
    stringAdapter.toJson(
        writer,
        value.zipPath
    )
    writer.endObject()
  }

  /**
   * 50 = 21 for the prefix + 28 for the class label + 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(50) {
    append("GeneratedJsonAdapter(").append("MicroAppPropertyData.Offline").append(')')
  }
}
