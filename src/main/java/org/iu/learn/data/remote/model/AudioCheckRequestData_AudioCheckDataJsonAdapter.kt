/*
 * Moshi adapter for one audio check entry, which pairs a required sourceId string with a required
 * cycleIds string list. Reading collects both into nullable locals in any key order and skips
 * unknown keys. It rejects explicit nulls as they are read and rejects missing keys after the
 * object closes. Writing emits sourceId, then cycleIds.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.iu.learn.data.remote.model.AudioCheckRequestData.AudioCheckData

internal class AudioCheckRequestData_AudioCheckDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<AudioCheckData>() {
  /**
   * Index 0 is sourceId and index 1 is cycleIds, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sourceId", "cycleIds")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "sourceId")

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "cycleIds")

  override fun fromJson(reader: JsonReader): AudioCheckData {
    var sourceId: String? = null
    var cycleIds: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> sourceId = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("sourceId",
            "sourceId", reader)
        // This check covers only the list value itself; its elements are parsed by
        // listOfStringAdapter.
        1 -> cycleIds = listOfStringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("cycleIds", "cycleIds",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, the input {"sourceId":"a"} ends with cycleIds still null, so it fails here with
    // missingProperty for cycleIds.
    return AudioCheckData(
        sourceId = sourceId ?: throw Util.missingProperty("sourceId",
            "sourceId", reader),
        cycleIds = cycleIds ?: throw Util.missingProperty("cycleIds",
            "cycleIds", reader))
  }

  override fun toJson(writer: JsonWriter, value: AudioCheckData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sourceId")
    stringAdapter.toJson(writer, value.sourceId)
    writer.name("cycleIds")
    listOfStringAdapter.toJson(writer, value.cycleIds)
    writer.endObject()
  }

  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("AudioCheckRequestData.AudioCheckData").append(')') }
}
