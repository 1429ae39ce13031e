package org.iu.learn.data.remote.model

import kd.JsonAdapter
import kd.JsonReader
import kd.JsonWriter
import kd.Moshi
import kd.Types

public class VideoPlaylistDataJsonAdapter(moshi: Moshi) : JsonAdapter<VideoPlaylistData>() {
  /**
   * Branch numbers in fromJson follow this order: playCount is 3, videoCount is 4 and videos is 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.a("contentId", "kalturaId", "name",
      "playCount", "videoCount", "videos")

  private val stringAdapter: JsonAdapter<String?> = moshi.b(String::class.java, emptySet(),
      "contentId")

  /**
   * Shared by playCount and videoCount.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.b(Int::class.javaObjectType, emptySet(),
      "playCount")

  /**
   * Built for a List whose element type is VideoData.
   */
  private val videoListAdapter: JsonAdapter<List<VideoData>?> =
      moshi.b(Types.d(List::class.java, VideoData::class.java), emptySet(), "videos")

  /**
   * 39 is the length of GeneratedJsonAdapter(VideoPlaylistData): 21 + 17 + 1.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("VideoPlaylistData").append(')') }

  override fun fromJson(reader: JsonReader): VideoPlaylistData {
    // Missing keys stay null, and a key seen twice keeps its last value.
    var contentId: String? = null
    var kalturaId: String? = null
    var name: String? = null
    var playCount: Int? = null
    var videoCount: Int? = null
    var videos: List<VideoData>? = null
    reader.e()
    while (reader.hasNext()) {
      when (reader.N(options)) {
        0 -> contentId = stringAdapter.fromJson(reader)
        1 -> kalturaId = stringAdapter.fromJson(reader)
        2 -> name = stringAdapter.fromJson(reader)
        3 -> playCount = integerAdapter.fromJson(reader)
        4 -> videoCount = integerAdapter.fromJson(reader)
        5 -> videos = videoListAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.O()
          reader.z()
        }
      }
    }
    reader.g()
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
    // A null value_ always throws rather than being written as null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All six names are written in fixed order, null values included.
    writer.e()
    writer.M("contentId")
    stringAdapter.toJson(writer, value_.contentId)
    writer.M("kalturaId")
    stringAdapter.toJson(writer, value_.kalturaId)
    writer.M("name")
    stringAdapter.toJson(writer, value_.name)
    writer.M("playCount")
    integerAdapter.toJson(writer, value_.playCount)
    writer.M("videoCount")
    integerAdapter.toJson(writer, value_.videoCount)
    writer.M("videos")
    videoListAdapter.toJson(writer, value_.videos)
    writer.i()
  }
}
