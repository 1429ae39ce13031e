package org.iu.learn.data.remote.model

import kd.JsonAdapter
import kd.JsonReader
import kd.JsonWriter
import kd.Moshi

public class VideoDataJsonAdapter(moshi: Moshi) : JsonAdapter<VideoData>() {
  /**
   * Position in this list is the branch number in fromJson: contentId is 0 and type is 9.
   * Reordering means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.a("contentId", "kalturaId", "name",
      "description", "durationMs", "dataUrl", "splashImageUrl", "thumbnailUrl", "playCount", "type")

  /**
   * contentId is passed as the name, though all seven string fields share this adapter.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.b(String::class.java, emptySet(),
      "contentId")

  private val longAdapter: JsonAdapter<Long?> = moshi.b(Long::class.javaObjectType, emptySet(),
      "durationMs")

  private val integerAdapter: JsonAdapter<Int?> = moshi.b(Int::class.javaObjectType, emptySet(),
      "playCount")

  /**
   * 31 is the length of GeneratedJsonAdapter(VideoData): 21 + 9 + 1.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("VideoData").append(')') }

  override fun fromJson(reader: JsonReader): VideoData {
    // A key missing from the payload leaves its field null. A key that appears twice keeps its
    // last value.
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
    reader.e()
    while (reader.hasNext()) {
      when (reader.N(options)) {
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
          reader.O()
          reader.z()
        }
      }
    }
    reader.g()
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

  /**
   * value_ is nullable only through the override signature; a null value always throws.
   */
  override fun toJson(writer: JsonWriter, value_: VideoData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written under its JSON name in the fixed order below, whether or not it is
    // null.
    writer.e()
    writer.M("contentId")
    stringAdapter.toJson(writer, value_.contentId)
    writer.M("kalturaId")
    stringAdapter.toJson(writer, value_.kalturaId)
    writer.M("name")
    stringAdapter.toJson(writer, value_.name)
    writer.M("description")
    stringAdapter.toJson(writer, value_.description)
    writer.M("durationMs")
    longAdapter.toJson(writer, value_.durationMs)
    writer.M("dataUrl")
    stringAdapter.toJson(writer, value_.dataUrl)
    writer.M("splashImageUrl")
    stringAdapter.toJson(writer, value_.splashImageUrl)
    writer.M("thumbnailUrl")
    stringAdapter.toJson(writer, value_.thumbnailUrl)
    writer.M("playCount")
    integerAdapter.toJson(writer, value_.playCount)
    writer.M("type")
    stringAdapter.toJson(writer, value_.type)
    writer.i()
  }
}
