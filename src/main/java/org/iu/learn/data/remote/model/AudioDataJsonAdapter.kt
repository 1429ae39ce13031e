/*
 * Reads and writes AudioData as a JSON object through Moshi. fromJson walks the object's keys in
 * any order and maps each to a field by its index in options. It hands each value to a delegate
 * adapter and builds AudioData once the object closes. toJson writes the four keys in a fixed
 * order. Audio elements inside the list are handled by whatever adapter the given Moshi instance
 * supplies for Audio.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.iu.learn.data.remote.model.AudioData.Audio

class AudioDataJsonAdapter(moshi: Moshi) : JsonAdapter<AudioData>() {
  /**
   * Each name's position is the case number matched in fromJson, so the two must be reordered
   * together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "audios",
      "sourceId",
      "thumbnailUrl",
      "title"
  )

  private val nullableListOfAudioAdapter: JsonAdapter<List<Audio?>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Audio::class.java),
      emptySet(), "audios")

  /**
   * Shared by all three string properties despite its sourceId label.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "sourceId")

  override fun fromJson(reader: JsonReader): AudioData {
    var audios: List<Audio?>? = null
    var sourceId: String? = null
    var thumbnailUrl: String? = null
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> audios = nullableListOfAudioAdapter.fromJson(reader)
        1 -> sourceId = nullableStringAdapter.fromJson(reader)
        2 -> thumbnailUrl = nullableStringAdapter.fromJson(reader)
        3 -> title = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AudioData(
        audios = audios,
        sourceId = sourceId,
        thumbnailUrl = thumbnailUrl,
        title = title
    )
  }

  override fun toJson(writer: JsonWriter, value: AudioData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("audios")
    nullableListOfAudioAdapter.toJson(writer, value.audios)
    writer.name("sourceId")
    nullableStringAdapter.toJson(writer, value.sourceId)
    writer.name("thumbnailUrl")
    nullableStringAdapter.toJson(writer, value.thumbnailUrl)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.endObject()
  }

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("AudioData").append(')')
  }
}
