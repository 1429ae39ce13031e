/*
 * Reads and writes CourseData as a JSON object with three string keys, using one shared string
 * adapter for every field. fromJson skips unknown keys and leaves absent ones null, while toJson
 * always emits all three names in declaration order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CourseDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CourseData>() {
    /**
     * Index order here must match the when branches: 0 is sourceId, 1 is title and 2 is
     * coverImageUrl.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sourceId", "title", "coverImageUrl")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "sourceId")

    override fun fromJson(reader: JsonReader): CourseData {
        // A key seen twice keeps its later value, since each read just overwrites the variable.
        var sourceId: String? = null
        var title: String? = null
        var coverImageUrl: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> sourceId = stringAdapter.fromJson(reader)
                1 -> title = stringAdapter.fromJson(reader)
                2 -> coverImageUrl = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be consumed too, or hasNext would treat it as the next token
                    // and the rest of the object would be misread.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CourseData(
            sourceId = sourceId,
            title = title,
            coverImageUrl = coverImageUrl
        )
    }

    override fun toJson(writer: JsonWriter, value_: CourseData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sourceId")
        stringAdapter.toJson(writer, value_.sourceId)

        writer.name("title")
        stringAdapter.toJson(writer, value_.title)

        writer.name("coverImageUrl")
        stringAdapter.toJson(writer, value_.coverImageUrl)

        writer.endObject()
    }

    /**
     * 32 is 21 characters of GeneratedJsonAdapter( plus 10 of CourseData plus 1 closing
     * parenthesis.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("CourseData").append(')')
    }
}
