/*
 * Converts MicroAppPropertyData to and from a JSON object with a single recognised key, "offline",
 * whose value is handed to the Moshi adapter for Offline. fromJson holds the value in a local
 * until endObject, then builds the data class.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.iu.learn.data.remote.model.MicroAppPropertyData.Offline

@Suppress("unused", "REDUNDANT_OVERRIDE")
class MicroAppPropertyDataJsonAdapter(moshi: Moshi) : JsonAdapter<MicroAppPropertyData>() {
  private val options: Options = Options.of("offline")

  private val offlineAdapter: JsonAdapter<Offline?> =
      moshi.adapter<Offline?>(
          MicroAppPropertyData.Offline::class.java,
          emptySet(), "offline"
      )

  override fun fromJson(reader: JsonReader): MicroAppPropertyData {
    var offline: MicroAppPropertyData.Offline? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is "offline", and -1 is any other key, which is skipped. If "offline" repeats, the
      // last value wins. If it is missing, the field stays null.
      when (reader.selectName(options)) {
        0 -> offline = offlineAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MicroAppPropertyData(
        offline = offline
    )
  }

  override fun toJson(writer: JsonWriter, value: MicroAppPropertyData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("offline")
    offlineAdapter.toJson(
        writer,
        value.offline
    )
    writer.endObject()
  }

  /**
   * 42 is the exact length of the result: 21 for the prefix, 20 for the name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(42) {
    append("GeneratedJsonAdapter(").append("MicroAppPropertyData").append(')')
  }
}
