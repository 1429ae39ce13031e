/*
 * Reads and writes a book's nested rendering object with Moshi's streaming API, using the same
 * scheme as the book adapter. Its five keys are matched by their position in options, unknown keys
 * are skipped and missing keys stay null. The four String fields share one adapter, and engine
 * gets its own adapter from the supplied Moshi.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BookData_RenderingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BookData.Rendering>() {
    /**
     * The when branches in fromJson use these positions, from 0 for "contentUrl" to 4 for "url".
     * Reordering the list without renumbering the branches would swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contentUrl",
            "createdAt", "engine", "sourceUrl", "url")

    /**
     * Shared by contentUrl, createdAt, sourceUrl and url; the name label only appears in lookup
     * errors.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "contentUrl")

    private val engineAdapter: JsonAdapter<BookData.Rendering.Engine?> =
            moshi.adapter(BookData.Rendering.Engine::class.java, emptySet(), "engine")

    /**
     * A capacity of 40 fits the text exactly: 21 characters for the prefix, 18 for
     * "BookData.Rendering" and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("BookData.Rendering").append(')') }

    override fun fromJson(reader: JsonReader): BookData.Rendering {
        var contentUrl: String? = null
        var createdAt: String? = null
        var engine: BookData.Rendering.Engine? = null
        var sourceUrl: String? = null
        var url: String? = null
        reader.beginObject()

        while(reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    contentUrl = stringAdapter.fromJson(reader)
                }

                1 -> {
                    createdAt = stringAdapter.fromJson(reader)
                }

                2 -> {
                    engine = engineAdapter.fromJson(reader)
                }

                3 -> {
                    sourceUrl = stringAdapter.fromJson(reader)
                }

                4 -> {
                    url = stringAdapter.fromJson(reader)
                }
            }
        }

        reader.endObject()
        return BookData.Rendering(
                contentUrl = contentUrl,
                createdAt = createdAt,
                engine = engine,
                sourceUrl = sourceUrl,
                url = url
        )
    }

    /**
     * A null value throws here; nullable values need the nullSafe() wrapper. All five keys are
     * written in the fixed order of options.
     */
    override fun toJson(writer: JsonWriter, value_: BookData.Rendering?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("contentUrl")
            stringAdapter.toJson(writer, value_.contentUrl)
            writer.name("createdAt")
            stringAdapter.toJson(writer, value_.createdAt)
            writer.name("engine")
            engineAdapter.toJson(writer, value_.engine)
            writer.name("sourceUrl")
            stringAdapter.toJson(writer, value_.sourceUrl)
            writer.name("url")
            stringAdapter.toJson(writer, value_.url)
            writer.endObject()
        }
    }

}
