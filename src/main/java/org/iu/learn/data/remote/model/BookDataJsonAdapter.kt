/*
 * Converts BookData to and from a JSON object using Moshi's streaming reader and writer. The
 * constructor asks the given Moshi for one adapter per distinct field type, so each lookup happens
 * once and its adapter is shared by every field of that type. fromJson fills one local variable
 * per key, matched by the key's position in the options list, and builds the object after the
 * closing brace is consumed. toJson writes all 24 keys in that same fixed order. Keys that are not
 * in the list are skipped when reading, so they are lost on a read and write round trip.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Every field adapter is fetched in a property initializer, so a type that the supplied Moshi
 * cannot resolve makes construction fail, not the first read.
 */
class BookDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BookData>() {
    /**
     * A key's position in this list is the index selectName returns, and the when branches in
     * fromJson depend on it. For example, "rendering" is at 16. Inserting a key before it shifts
     * every later index, and each branch after that point must be renumbered to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("areaOfCompetence",
            "assessmentZipUrl", "author", "bookLanguage", "contentId", "contentVersion",
            "courseCodes", "coverImageUrl", "createdAt", "learningObjectives", "lectureName",
            "mefConverterVersion", "moduleDirector", "numberOfQuizzes", "numberOfUnits",
            "rendererVersion", "rendering", "sourceCoverImagePath", "sourceId", "subtitle",
            "tableOfContents", "title", "updatedAt", "videoKeywords")

    /**
     * One List<String> adapter serves areaOfCompetence, courseCodes and learningObjectives. The
     * trailing name only labels lookup errors and does not tie the adapter to that field.
     */
    private val listOfStringAdapter: JsonAdapter<List<String?>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "areaOfCompetence")

    /**
     * Shared by all fifteen String properties, from assessmentZipUrl through updatedAt, even
     * though it is labelled with the first of them.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "assessmentZipUrl")

    private val moduleDirectorAdapter: JsonAdapter<ModuleDirectorData?> =
            moshi.adapter(ModuleDirectorData::class.java, emptySet(), "moduleDirector")

    /**
     * Looked up with the boxed Integer type so the adapter can carry null, which a primitive int
     * type could not. It serves both numberOfQuizzes and numberOfUnits.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "numberOfQuizzes")

    private val renderingAdapter: JsonAdapter<BookData.Rendering?> =
            moshi.adapter(BookData.Rendering::class.java, emptySet(), "rendering")

    private val tableOfContentsAdapter: JsonAdapter<TableOfContentsData?> =
            moshi.adapter(TableOfContentsData::class.java, emptySet(), "tableOfContents")

    /**
     * The lookup type is Map<String, List<VideoData>>. The Kotlin declaration also marks the list
     * and its elements as nullable, which the Java reflection type cannot express.
     */
    private val videoKeywordsAdapter: JsonAdapter<Map<String, List<VideoData?>?>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Types.newParameterizedType(List::class.java, VideoData::class.java)), emptySet(),
            "videoKeywords")

    /**
     * The capacity of 30 is the exact length of the result: 21 characters for the prefix, 8 for
     * the type name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(30) {
            append("GeneratedJsonAdapter(").append("BookData").append(')') }

    /**
     * Expects the reader to be at the start of an object, since beginObject fails otherwise. There
     * are no required fields, so even the input {} returns a BookData with every property left
     * null.
     */
    override fun fromJson(reader: JsonReader): BookData {
        var areaOfCompetence: List<String?>? = null
        var assessmentZipUrl: String? = null
        var author: String? = null
        var bookLanguage: String? = null
        var contentId: String? = null
        var contentVersion: String? = null
        var courseCodes: List<String?>? = null
        var coverImageUrl: String? = null
        var createdAt: String? = null
        var learningObjectives: List<String?>? = null
        var lectureName: String? = null
        var mefConverterVersion: String? = null
        var moduleDirector: ModuleDirectorData? = null
        var numberOfQuizzes: Int? = null
        var numberOfUnits: Int? = null
        var rendererVersion: String? = null
        var rendering: BookData.Rendering? = null
        var sourceCoverImagePath: String? = null
        var sourceId: String? = null
        var subtitle: String? = null
        var tableOfContents: TableOfContentsData? = null
        var title: String? = null
        var updatedAt: String? = null
        var videoKeywords: Map<String, List<VideoData?>?>? = null
        reader.beginObject()

        // selectName compares the next key with options and consumes it on a match. A repeated key
        // is simply read again, so its last occurrence wins.
        while(reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    areaOfCompetence = listOfStringAdapter.fromJson(reader)
                }

                1 -> {
                    assessmentZipUrl = stringAdapter.fromJson(reader)
                }

                2 -> {
                    author = stringAdapter.fromJson(reader)
                }

                3 -> {
                    bookLanguage = stringAdapter.fromJson(reader)
                }

                4 -> {
                    contentId = stringAdapter.fromJson(reader)
                }

                5 -> {
                    contentVersion = stringAdapter.fromJson(reader)
                }

                6 -> {
                    courseCodes = listOfStringAdapter.fromJson(reader)
                }

                7 -> {
                    coverImageUrl = stringAdapter.fromJson(reader)
                }

                8 -> {
                    createdAt = stringAdapter.fromJson(reader)
                }

                9 -> {
                    learningObjectives = listOfStringAdapter.fromJson(reader)
                }

                10 -> {
                    lectureName = stringAdapter.fromJson(reader)
                }

                11 -> {
                    mefConverterVersion = stringAdapter.fromJson(reader)
                }

                12 -> {
                    // The nested adapter consumes the whole sub-object before the loop asks
                    // hasNext again, so the reader is back at this object's level.
                    moduleDirector = moduleDirectorAdapter.fromJson(reader)
                }

                13 -> {
                    numberOfQuizzes = nullableIntAdapter.fromJson(reader)
                }

                14 -> {
                    numberOfUnits = nullableIntAdapter.fromJson(reader)
                }

                15 -> {
                    rendererVersion = stringAdapter.fromJson(reader)
                }

                16 -> {
                    rendering = renderingAdapter.fromJson(reader)
                }

                17 -> {
                    sourceCoverImagePath = stringAdapter.fromJson(reader)
                }

                18 -> {
                    sourceId = stringAdapter.fromJson(reader)
                }

                19 -> {
                    subtitle = stringAdapter.fromJson(reader)
                }

                20 -> {
                    tableOfContents = tableOfContentsAdapter.fromJson(reader)
                }

                21 -> {
                    title = stringAdapter.fromJson(reader)
                }

                22 -> {
                    updatedAt = stringAdapter.fromJson(reader)
                }

                23 -> {
                    videoKeywords = videoKeywordsAdapter.fromJson(reader)
                }
            }
        }

        // Consumes the closing brace once hasNext is false. Without it, the caller's reader would
        // stay inside this object.
        reader.endObject()
        // Named arguments bind each local to its property regardless of the constructor's
        // parameter order.
        return BookData(
                areaOfCompetence = areaOfCompetence,
                assessmentZipUrl = assessmentZipUrl,
                author = author,
                bookLanguage = bookLanguage,
                contentId = contentId,
                contentVersion = contentVersion,
                courseCodes = courseCodes,
                coverImageUrl = coverImageUrl,
                createdAt = createdAt,
                learningObjectives = learningObjectives,
                lectureName = lectureName,
                mefConverterVersion = mefConverterVersion,
                moduleDirector = moduleDirector,
                numberOfQuizzes = numberOfQuizzes,
                numberOfUnits = numberOfUnits,
                rendererVersion = rendererVersion,
                rendering = rendering,
                sourceCoverImagePath = sourceCoverImagePath,
                sourceId = sourceId,
                subtitle = subtitle,
                tableOfContents = tableOfContents,
                title = title,
                updatedAt = updatedAt,
                videoKeywords = videoKeywords
        )
    }

    /**
     * A null value is rejected; a caller that needs to write nullable values must wrap this
     * adapter with nullSafe(). Otherwise every property is written, with null ones still passed to
     * their field adapter.
     */
    override fun toJson(writer: JsonWriter, value_: BookData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            // Keys are written in the order of the options list, not in the order the input had
            // them.
            writer.beginObject()
            writer.name("areaOfCompetence")
            listOfStringAdapter.toJson(writer, value_.areaOfCompetence)
            writer.name("assessmentZipUrl")
            stringAdapter.toJson(writer, value_.assessmentZipUrl)
            writer.name("author")
            stringAdapter.toJson(writer, value_.author)
            writer.name("bookLanguage")
            stringAdapter.toJson(writer, value_.bookLanguage)
            writer.name("contentId")
            stringAdapter.toJson(writer, value_.contentId)
            writer.name("contentVersion")
            stringAdapter.toJson(writer, value_.contentVersion)
            writer.name("courseCodes")
            listOfStringAdapter.toJson(writer, value_.courseCodes)
            writer.name("coverImageUrl")
            stringAdapter.toJson(writer, value_.coverImageUrl)
            writer.name("createdAt")
            stringAdapter.toJson(writer, value_.createdAt)
            writer.name("learningObjectives")
            listOfStringAdapter.toJson(writer, value_.learningObjectives)
            writer.name("lectureName")
            stringAdapter.toJson(writer, value_.lectureName)
            writer.name("mefConverterVersion")
            stringAdapter.toJson(writer, value_.mefConverterVersion)
            writer.name("moduleDirector")
            moduleDirectorAdapter.toJson(writer, value_.moduleDirector)
            writer.name("numberOfQuizzes")
            nullableIntAdapter.toJson(writer, value_.numberOfQuizzes)
            writer.name("numberOfUnits")
            nullableIntAdapter.toJson(writer, value_.numberOfUnits)
            writer.name("rendererVersion")
            stringAdapter.toJson(writer, value_.rendererVersion)
            writer.name("rendering")
            renderingAdapter.toJson(writer, value_.rendering)
            writer.name("sourceCoverImagePath")
            stringAdapter.toJson(writer, value_.sourceCoverImagePath)
            writer.name("sourceId")
            stringAdapter.toJson(writer, value_.sourceId)
            writer.name("subtitle")
            stringAdapter.toJson(writer, value_.subtitle)
            writer.name("tableOfContents")
            tableOfContentsAdapter.toJson(writer, value_.tableOfContents)
            writer.name("title")
            stringAdapter.toJson(writer, value_.title)
            writer.name("updatedAt")
            stringAdapter.toJson(writer, value_.updatedAt)
            writer.name("videoKeywords")
            videoKeywordsAdapter.toJson(writer, value_.videoKeywords)
            writer.endObject()
        }
    }

}
