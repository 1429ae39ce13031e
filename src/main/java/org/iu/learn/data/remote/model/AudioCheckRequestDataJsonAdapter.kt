/*
 * Moshi adapter for AudioCheckRequestData, whose only key, toCheck, is required and must not be
 * null. Parsing the list is delegated to the List of AudioCheckData adapter resolved from Moshi.
 * This adapter only checks that the key is present and not null.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.iu.learn.data.remote.model.AudioCheckRequestData.AudioCheckData

internal class AudioCheckRequestDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<AudioCheckRequestData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("toCheck")

  /**
   * Each element is parsed by the adapter Moshi resolves for AudioCheckData. An empty JSON array
   * is accepted and yields an empty list.
   */
  private val listAdapter: JsonAdapter<List<AudioCheckData>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      AudioCheckData::class.java), emptySet(), "toCheck")

  override fun fromJson(reader: JsonReader): AudioCheckRequestData {
    var toCheck: List<AudioCheckData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for toCheck throws at once through unexpectedNull instead of being stored.
        0 -> toCheck = listAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("toCheck", "toCheck",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If toCheck never appeared, the local is still null and missingProperty throws, so every
    // successful result carries a list.
    return AudioCheckRequestData(
        toCheck = toCheck ?: throw Util.missingProperty("toCheck",
            "toCheck", reader))
  }

  override fun toJson(writer: JsonWriter, value: AudioCheckRequestData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("toCheck")
    listAdapter.toJson(writer, value.toCheck)
    writer.endObject()
  }

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("AudioCheckRequestData").append(')') }
}
