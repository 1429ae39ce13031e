/*
 * Reads and writes VideoData as a flat JSON object. It uses three delegate adapters taken from
 * Moshi when it is built: nullable String, nullable Long and nullable Int. fromJson starts every
 * field at null and overwrites a field each time its name appears. It builds the object only after
 * the closing brace, so a repeated name keeps its last value and an absent one stays null. toJson
 * emits all ten names in a fixed order, whichever values are null.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class VideoDataJsonAdapter(moshi: Moshi) : JsonAdapter<VideoData>() {
  /**
   * This order fixes the indices matched in fromJson, with contentId at 0 and type at 9. Adding a
   * name here means adding a when branch with the matching index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contentId", "kalturaId", "name",
      "description", "durationMs", "dataUrl", "splashImageUrl", "thumbnailUrl", "playCount", "type")

  /**
   * One String adapter serves all eight string fields, because they share the same type and carry
   * no qualifier annotations.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "contentId")

  /**
   * javaObjectType asks for the boxed Long, so a JSON null in durationMs is read as null instead
   * of failing as a primitive would.
   */
  private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "durationMs")

  /**
   * The boxed Int is used for the same reason, so playCount may be null.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "playCount")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("VideoData").append(')') }

  override fun fromJson(reader: JsonReader): VideoData {
    var contentId: String? = null
    var kalturaId: String? = null
    var name: String? = null
    var description: String? = null
    var durationMs: Long? = null
    var dataUrl: String? = null
    var splashImageUrl: String? = null
    var thumbnailUrl: String? = null
    var playCount: Int? = null
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a value does not fit its delegate, such as an object under durationMs, that adapter
      // throws and the whole read is aborted with no partial result.
      when (reader.selectName(options)) {
        0 -> contentId = stringAdapter.fromJson(reader)
        1 -> kalturaId = stringAdapter.fromJson(reader)
        2 -> name = stringAdapter.fromJson(reader)
        3 -> description = stringAdapter.fromJson(reader)
        4 -> durationMs = longAdapter.fromJson(reader)
        5 -> dataUrl = stringAdapter.fromJson(reader)
        6 -> splashImageUrl = stringAdapter.fromJson(reader)
        7 -> thumbnailUrl = stringAdapter.fromJson(reader)
        8 -> playCount = integerAdapter.fromJson(reader)
        9 -> type = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject needs the reader to sit at the closing brace, which holds once hasNext has
    // returned false.
    reader.endObject()
    return VideoData(
        contentId = contentId,
        kalturaId = kalturaId,
        name = name,
        description = description,
        durationMs = durationMs,
        dataUrl = dataUrl,
        splashImageUrl = splashImageUrl,
        thumbnailUrl = thumbnailUrl,
        playCount = playCount,
        type = type
    )
  }

  override fun toJson(writer: JsonWriter, value_: VideoData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are written in the same order as options, so the order of output fields stays the same
    // on every call.
    writer.beginObject()
    writer.name("contentId")
    stringAdapter.toJson(writer, value_.contentId)
    writer.name("kalturaId")
    stringAdapter.toJson(writer, value_.kalturaId)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("durationMs")
    longAdapter.toJson(writer, value_.durationMs)
    writer.name("dataUrl")
    stringAdapter.toJson(writer, value_.dataUrl)
    writer.name("splashImageUrl")
    stringAdapter.toJson(writer, value_.splashImageUrl)
    writer.name("thumbnailUrl")
    stringAdapter.toJson(writer, value_.thumbnailUrl)
    writer.name("playCount")
    integerAdapter.toJson(writer, value_.playCount)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
