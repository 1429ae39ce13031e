/*
 * Converts ContentData to and from JSON by hand, walking object keys with a fixed name table.
 * fromJson matches each key to an index, reads its value through one shared boxed-Int adapter, and
 * builds the object only after the closing brace is reached. toJson writes the six keys back in a
 * fixed order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ContentDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContentData>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson must keep this same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("audioCount", "bookCount",
        "quizCount", "selfAssessmentCount", "unitCount", "videoCount")

    /**
     * The boxed Integer type lets null counts through, and this one adapter serves all six fields.
     */
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "audioCount")

    override fun fromJson(reader: JsonReader): ContentData {
        // Every field starts null, so a key missing from the input leaves its count null, and a
        // repeated key keeps its last value.
        var audioCount: Int? = null
        var bookCount: Int? = null
        var quizCount: Int? = null
        var selfAssessmentCount: Int? = null
        var unitCount: Int? = null
        var videoCount: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> audioCount = intAdapter.fromJson(reader)
                1 -> bookCount = intAdapter.fromJson(reader)
                2 -> quizCount = intAdapter.fromJson(reader)
                3 -> selfAssessmentCount = intAdapter.fromJson(reader)
                4 -> unitCount = intAdapter.fromJson(reader)
                5 -> videoCount = intAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ContentData(
            audioCount = audioCount,
            bookCount = bookCount,
            quizCount = quizCount,
            selfAssessmentCount = selfAssessmentCount,
            unitCount = unitCount,
            videoCount = videoCount
        )
    }

    override fun toJson(writer: JsonWriter, value_: ContentData?) {
        // Passing a null ContentData throws here; callers that must write null wrap this adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("audioCount")
        intAdapter.toJson(writer, value_.audioCount)

        writer.name("bookCount")
        intAdapter.toJson(writer, value_.bookCount)

        writer.name("quizCount")
        intAdapter.toJson(writer, value_.quizCount)

        writer.name("selfAssessmentCount")
        intAdapter.toJson(writer, value_.selfAssessmentCount)

        writer.name("unitCount")
        intAdapter.toJson(writer, value_.unitCount)

        writer.name("videoCount")
        intAdapter.toJson(writer, value_.videoCount)

        writer.endObject()
    }

    /**
     * Capacity 33 is the exact length: 21 characters for GeneratedJsonAdapter( plus 11 for
     * ContentData plus 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ContentData").append(')')
    }
}
