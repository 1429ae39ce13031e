/*
 * Moshi adapter for AudioCheckResponseData, which has a single optional key, audiosToUpdate. A
 * missing key, an explicit null and unknown keys all produce a result rather than an error. In the
 * first two cases audiosToUpdate is left null.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class AudioCheckResponseDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<AudioCheckResponseData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("audiosToUpdate")

  /**
   * Each list element is parsed by the adapter Moshi resolves for AudioData.
   */
  private val listAdapter: JsonAdapter<List<AudioData>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      AudioData::class.java), emptySet(), "audiosToUpdate")

  override fun fromJson(reader: JsonReader): AudioCheckResponseData {
    var audiosToUpdate: List<AudioData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Unlike the request adapters, this one stores a null as it is, because the property is
        // nullable.
        0 -> audiosToUpdate = listAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AudioCheckResponseData(
        audiosToUpdate = audiosToUpdate)
  }

  override fun toJson(writer: JsonWriter, value: AudioCheckResponseData?) {
    // Writing a null response object throws. Wrap the adapter with nullSafe to allow it.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("audiosToUpdate")
    listAdapter.toJson(writer, value.audiosToUpdate)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("AudioCheckResponseData").append(')') }
}
