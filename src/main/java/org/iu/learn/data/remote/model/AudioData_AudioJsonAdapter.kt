/*
 * Mirrors the AudioData adapter one level down. fromJson collects cycles, title and unitId by
 * option index and builds an Audio after the closing brace, and toJson writes them back in a fixed
 * order. Each Cycle element goes to whatever adapter Moshi supplies for Cycle.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.iu.learn.data.remote.model.AudioData.Audio

class AudioData_AudioJsonAdapter(moshi: Moshi) : JsonAdapter<Audio>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
      "cycles",
      "title",
      "unitId"
  )

  private val nullableListOfCycleAdapter: JsonAdapter<List<Audio.Cycle?>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, Audio.Cycle::class.java), emptySet(), "cycles")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  override fun fromJson(reader: JsonReader): Audio {
    // Locals start null, so absent keys stay null, and a repeated key keeps its last value.
    var cycles: List<Audio.Cycle?>? = null
    var title: String? = null
    var unitId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> cycles = nullableListOfCycleAdapter.fromJson(reader)
        1 -> title = nullableStringAdapter.fromJson(reader)
        2 -> unitId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace, leaving the reader after this object for the enclosing
    // list adapter.
    reader.endObject()
    return Audio(
        cycles = cycles,
        title = title,
        unitId = unitId
    )
  }

  override fun toJson(writer: JsonWriter, value: Audio?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cycles")
    nullableListOfCycleAdapter.toJson(writer, value.cycles)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("unitId")
    nullableStringAdapter.toJson(writer, value.unitId)
    writer.endObject()
  }

  /**
   * Capacity 37 is the exact length of the result: 21 characters of "GeneratedJsonAdapter(", 15 of
   * "AudioData.Audio" and one ")".
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("AudioData.Audio").append(')')
  }
}
