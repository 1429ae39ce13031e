/*
 * Reads and writes VideoPlaylistData as a JSON object. Nested videos go to a list adapter that
 * Moshi resolves for List of VideoData, and that adapter in turn uses the element type's own
 * adapter. Fields start as null and are filled as their names arrive, unknown names are skipped,
 * and the object is built after endObject. toJson writes all six names in the order of options.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class VideoPlaylistDataJsonAdapter(moshi: Moshi) : JsonAdapter<VideoPlaylistData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("contentId", "kalturaId", "name",
      "playCount", "videoCount", "videos")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "contentId")

  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "playCount")

  /**
   * Types.newParameterizedType builds the generic List<VideoData> type at runtime, because
   * List::class.java alone would lose the element type.
   */
  private val videoListAdapter: JsonAdapter<List<VideoData>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, VideoData::class.java), emptySet(), "videos")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("VideoPlaylistData").append(')') }

  override fun fromJson(reader: JsonReader): VideoPlaylistData {
    var contentId: String? = null
    var kalturaId: String? = null
    var name: String? = null
    var playCount: Int? = null
    var videoCount: Int? = null
    var videos: List<VideoData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> contentId = stringAdapter.fromJson(reader)
        1 -> kalturaId = stringAdapter.fromJson(reader)
        2 -> name = stringAdapter.fromJson(reader)
        3 -> playCount = integerAdapter.fromJson(reader)
        // videoCount is stored exactly as sent and is never compared with the size of videos.
        4 -> videoCount = integerAdapter.fromJson(reader)
        // An empty JSON array gives an empty list, while a missing videos field leaves videos
        // null. A malformed element makes the whole read throw.
        5 -> videos = videoListAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VideoPlaylistData(
        contentId = contentId,
        kalturaId = kalturaId,
        name = name,
        playCount = playCount,
        videoCount = videoCount,
        videos = videos
    )
  }

  override fun toJson(writer: JsonWriter, value_: VideoPlaylistData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentId")
    stringAdapter.toJson(writer, value_.contentId)
    writer.name("kalturaId")
    stringAdapter.toJson(writer, value_.kalturaId)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("playCount")
    integerAdapter.toJson(writer, value_.playCount)
    writer.name("videoCount")
    integerAdapter.toJson(writer, value_.videoCount)
    writer.name("videos")
    // The list adapter writes each element through the VideoData adapter, so each video is written
    // as its own nested object.
    videoListAdapter.toJson(writer, value_.videos)
    writer.endObject()
  }
}
