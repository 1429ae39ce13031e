/*
 * Reads and writes AudioData.Audio.Cycle, the innermost level, as a JSON object through Moshi.
 * fromJson matches cycleId, duration, title and url by option index, skips unknown keys, and
 * builds a Cycle after the closing brace. toJson writes the four keys in a fixed order. The three
 * string fields share one adapter and duration has its own.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.iu.learn.data.remote.model.AudioData.Audio.Cycle

class AudioData_Audio_CycleJsonAdapter(moshi: Moshi) : JsonAdapter<Cycle>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
      "cycleId",
      "duration",
      "title",
      "url"
  )

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "cycleId")

  /**
   * Long::class.javaObjectType asks for the boxed java.lang.Long adapter, which accepts JSON null;
   * the primitive long adapter would reject it.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "duration")

  override fun fromJson(reader: JsonReader): Cycle {
    var cycleId: String? = null
    var duration: Long? = null
    var title: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> cycleId = nullableStringAdapter.fromJson(reader)
        1 -> duration = nullableLongAdapter.fromJson(reader)
        2 -> title = nullableStringAdapter.fromJson(reader)
        3 -> url = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Discarding the whole value, including nested objects or arrays, keeps the loop aligned
          // on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Cycle(
        cycleId = cycleId,
        duration = duration,
        title = title,
        url = url
    )
  }

  override fun toJson(writer: JsonWriter, value: Cycle?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cycleId")
    nullableStringAdapter.toJson(writer, value.cycleId)
    writer.name("duration")
    nullableLongAdapter.toJson(writer, value.duration)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.endObject()
  }

  /**
   * 43 is the exact result length: 21 characters of prefix, 21 of "AudioData.Audio.Cycle" and 1
   * for ")".
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("AudioData.Audio.Cycle").append(')')
  }
}
