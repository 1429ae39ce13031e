/*
 * Converts CourseVideoPlaylistData to and from a JSON object with playlists and introCastVideo
 * keys. Both values go through adapters fetched from Moshi when this adapter is built. Nested
 * playlist and video parsing therefore happens in those adapters, while this class only routes
 * keys and skips unknown ones.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class CourseVideoPlaylistDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CourseVideoPlaylistData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("playlists", "introCastVideo")

    /**
     * The parameterized List type makes Moshi return a collection adapter that reads each array
     * element with the VideoPlaylistData adapter.
     */
    private val listOfVideoPlaylistDataAdapter: JsonAdapter<List<VideoPlaylistData?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, VideoPlaylistData::class.java),
            emptySet(), "playlists")

    private val videoDataAdapter: JsonAdapter<VideoData?> =
        moshi.adapter(VideoData::class.java, emptySet(), "introCastVideo")

    override fun fromJson(reader: JsonReader): CourseVideoPlaylistData {
        // Either key may be absent; the matching field then stays null.
        var playlists: List<VideoPlaylistData?>? = null
        var introCastVideo: VideoData? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> playlists = listOfVideoPlaylistDataAdapter.fromJson(reader)
                1 -> introCastVideo = videoDataAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CourseVideoPlaylistData(
            playlists = playlists,
            introCastVideo = introCastVideo
        )
    }

    override fun toJson(writer: JsonWriter, value_: CourseVideoPlaylistData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("playlists")
        // Whether a null list is written as null or left out depends on the writer's
        // serializeNulls setting.
        listOfVideoPlaylistDataAdapter.toJson(writer, value_.playlists)

        writer.name("introCastVideo")
        videoDataAdapter.toJson(writer, value_.introCastVideo)

        writer.endObject()
    }

    /**
     * 45 is 21 characters plus 23 for CourseVideoPlaylistData plus 1.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("CourseVideoPlaylistData").append(')')
    }
}
