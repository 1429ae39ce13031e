/*
 * Reads and writes the top-level search response through a hand-written Moshi JsonAdapter. It
 * passes the nested search block and the video list to adapters taken from the same Moshi instance
 * at construction. fromJson walks the object's keys once and matches them against a fixed options
 * table by index. toJson writes both keys in a fixed order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.iu.learn.data.remote.model.DiscoverySearchResultData.ElasticResults

class DiscoverySearchResultDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DiscoverySearchResultData>() {
    /**
     * The order of names fixes the indices that selectName returns in fromJson: "elasticResults"
     * is 0 and "videoResults" is 1.
     */
    val options: JsonReader.Options = JsonReader.Options.of("elasticResults", "videoResults")

    val elasticResultsAdapter: JsonAdapter<ElasticResults?> =
        moshi.adapter(ElasticResults::class.java, emptySet(), "elasticResults")
    val videoResultsAdapter: JsonAdapter<List<VideoData>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, VideoData::class.java), emptySet(), "videoResults")

    override fun toString(): String = "GeneratedJsonAdapter(DiscoverySearchResultData)"

    override fun fromJson(reader: JsonReader): DiscoverySearchResultData {
        reader.beginObject()
        var elasticResults: ElasticResults? = null
        var videoResults: List<VideoData>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> elasticResults = elasticResultsAdapter.fromJson(reader)
                1 -> videoResults = videoResultsAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A key missing from the JSON leaves its local null. A key repeated in the object keeps
        // the last value read.
        return DiscoverySearchResultData(elasticResults, videoResults)
    }

    override fun toJson(writer: JsonWriter, value: DiscoverySearchResultData?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Null properties are still handed to the delegate adapters under their names rather than
        // left out.
        writer.name("elasticResults"); elasticResultsAdapter.toJson(writer, value.elasticResults)
        writer.name("videoResults"); videoResultsAdapter.toJson(writer, value.videoResults)
        writer.endObject()
    }
}
