/*
 * Converts LoadBook to and from a JSON object with seven keys, using one adapter per property type
 * taken from the given Moshi instance. No mask or reflective constructor is involved: fromJson
 * collects each key into a local and then calls the named-argument constructor directly.
 * bookDataUrl, bookMetaUrl, assetBasePath, anchoredElements and videoKeywords are required, while
 * interactiveQuizData and goToAnchor may be null or absent and then stay null. toJson writes all
 * seven keys in the order of the options list.
 */
package org.iu.learn.ui.bookreader.bookapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData.AnchorId
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData.AnchoredElement
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData.LoadBook
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData.QuizData
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData.VideoKeyword

/**
 * [JsonAdapter] for [LoadBook]
 */
class ReaderApiData_LoadBookJsonAdapter(moshi: Moshi) : JsonAdapter<LoadBook>() {

    /**
     * The index of each name here is its branch number in fromJson, so 0 is bookDataUrl and 6 is
     * goToAnchor.
     */
    private val options = JsonReader.Options.of(
        "bookDataUrl",
        "bookMetaUrl",
        "assetBasePath",
        "anchoredElements",
        "interactiveQuizData",
        "videoKeywords",
        "goToAnchor",
    )

    /**
     * Shared by all three String properties; the last argument names the property for Moshi when
     * it reports an adapter it cannot create.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "bookDataUrl",
    )

    private val anchoredElementsAdapter: JsonAdapter<List<AnchoredElement>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, AnchoredElement::class.java),
        emptySet(),
        "anchoredElements",
    )

    private val quizDataAdapter: JsonAdapter<QuizData?> = moshi.adapter(
        QuizData::class.java,
        emptySet(),
        "interactiveQuizData",
    )

    /**
     * Reads a JSON object whose values are arrays, so each key maps to a list of VideoKeyword
     * values.
     */
    private val videoKeywordsAdapter: JsonAdapter<Map<String, List<VideoKeyword>>> = moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Types.newParameterizedType(List::class.java, VideoKeyword::class.java),
            ),
            emptySet(),
            "videoKeywords",
        )

    private val anchorIdAdapter: JsonAdapter<AnchorId?> = moshi.adapter(
        AnchorId::class.java,
        emptySet(),
        "goToAnchor",
    )

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ReaderApiData.LoadBook").append(')')
    }

    override fun fromJson(reader: JsonReader): LoadBook {
        var bookDataUrl: String? = null
        var bookMetaUrl: String? = null
        var assetBasePath: String? = null
        var anchoredElements: List<AnchoredElement>? = null
        var interactiveQuizData: QuizData? = null
        var videoKeywords: Map<String, List<VideoKeyword>>? = null
        var goToAnchor: AnchorId? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // A JSON null here throws at once, naming the property and the reader's path,
                // instead of waiting for the absent-key check below.
                0 -> bookDataUrl = stringAdapter.fromJson(reader)
                    ?: throw unexpectedNull("bookDataUrl", "bookDataUrl", reader)

                1 -> bookMetaUrl = stringAdapter.fromJson(reader)
                    ?: throw unexpectedNull("bookMetaUrl", "bookMetaUrl", reader)

                2 -> assetBasePath = stringAdapter.fromJson(reader) ?: throw unexpectedNull("assetBasePath", "assetBasePath", reader)
                3 -> anchoredElements = anchoredElementsAdapter.fromJson(reader)
                    ?: throw unexpectedNull("anchoredElements", "anchoredElements", reader)

                // No null check here: a JSON null for quiz data is kept, and the property stays
                // null.
                4 -> interactiveQuizData = quizDataAdapter.fromJson(reader)
                5 -> videoKeywords = videoKeywordsAdapter.fromJson(reader)
                    ?: throw unexpectedNull("videoKeywords", "videoKeywords", reader)

                6 -> goToAnchor = anchorIdAdapter.fromJson(reader)
            }
        }

        // Required keys are checked only after the whole object is consumed, so their order in the
        // JSON does not matter; a repeated key overwrites the earlier value.
        reader.endObject()

        // The branches above never store null for a required property, so a null local here means
        // its key never appeared; that case throws missingProperty with the JSON name and the
        // property name.
        return LoadBook(
            bookDataUrl = bookDataUrl ?: throw missingProperty("bookDataUrl", "bookDataUrl", reader),
            bookMetaUrl = bookMetaUrl ?: throw missingProperty("bookMetaUrl", "bookMetaUrl", reader),
            assetBasePath = assetBasePath ?: throw missingProperty("assetBasePath", "assetBasePath", reader),
            anchoredElements = anchoredElements ?: throw missingProperty("anchoredElements", "anchoredElements", reader),
            interactiveQuizData = interactiveQuizData,
            videoKeywords = videoKeywords ?: throw missingProperty("videoKeywords", "videoKeywords", reader),
            goToAnchor = goToAnchor,
        )
    }

    override fun toJson(writer: JsonWriter, value: LoadBook?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in the same order as the options list, whatever order they were read
        // in.
        writer.beginObject()
        writer.name("bookDataUrl")
        stringAdapter.toJson(writer, value.bookDataUrl)

        writer.name("bookMetaUrl")
        stringAdapter.toJson(writer, value.bookMetaUrl)

        writer.name("assetBasePath")
        stringAdapter.toJson(writer, value.assetBasePath)

        writer.name("anchoredElements")
        anchoredElementsAdapter.toJson(writer, value.anchoredElements)

        writer.name("interactiveQuizData")
        quizDataAdapter.toJson(writer, value.interactiveQuizData)

        writer.name("videoKeywords")
        videoKeywordsAdapter.toJson(writer, value.videoKeywords)

        writer.name("goToAnchor")
        anchorIdAdapter.toJson(writer, value.goToAnchor)

        writer.endObject()
    }
}
