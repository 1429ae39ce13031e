/*
 * Maps CourseDetailsData to and from a seven-key JSON object, handing nested values to adapters
 * looked up from the Moshi instance: a list-of-String adapter, the ContentData adapter, a
 * DetailsData adapter and one string adapter reused for four plain fields. fromJson fills local
 * variables as keys arrive in any order and builds the object only after endObject. toJson writes
 * all seven keys in declaration order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class CourseDetailsDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CourseDetailsData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("areaOfCompetence", "content",
        "courseCode", "details", "imageUrl", "sourceId", "title")

    /**
     * Types.newParameterizedType builds the List<String> type so Moshi can return a collection
     * adapter, and the declared element type allows null entries.
     */
    private val listOfStringAdapter: JsonAdapter<List<String?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "areaOfCompetence")

    private val contentDataAdapter: JsonAdapter<ContentData?> =
        moshi.adapter(ContentData::class.java, emptySet(), "content")

    /**
     * Moshi uses the name passed here only in error messages; the same adapter reads courseCode,
     * imageUrl, sourceId and title.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "courseCode")

    private val detailsDataAdapter: JsonAdapter<DetailsData?> =
        moshi.adapter(DetailsData::class.java, emptySet(), "details")

    override fun fromJson(reader: JsonReader): CourseDetailsData {
        var areaOfCompetence: List<String?>? = null
        var content: ContentData? = null
        var courseCode: String? = null
        var details: DetailsData? = null
        var imageUrl: String? = null
        var sourceId: String? = null
        var title: String? = null

        // The next token must be an object: a JSON null or array here makes beginObject throw
        // rather than return an empty CourseDetailsData.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> areaOfCompetence = listOfStringAdapter.fromJson(reader)
                1 -> content = contentDataAdapter.fromJson(reader)
                2 -> courseCode = stringAdapter.fromJson(reader)
                3 -> details = detailsDataAdapter.fromJson(reader)
                4 -> imageUrl = stringAdapter.fromJson(reader)
                5 -> sourceId = stringAdapter.fromJson(reader)
                6 -> title = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CourseDetailsData(
            areaOfCompetence = areaOfCompetence,
            content = content,
            courseCode = courseCode,
            details = details,
            imageUrl = imageUrl,
            sourceId = sourceId,
            title = title
        )
    }

    override fun toJson(writer: JsonWriter, value_: CourseDetailsData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("areaOfCompetence")
        listOfStringAdapter.toJson(writer, value_.areaOfCompetence)

        writer.name("content")
        contentDataAdapter.toJson(writer, value_.content)

        writer.name("courseCode")
        stringAdapter.toJson(writer, value_.courseCode)

        writer.name("details")
        detailsDataAdapter.toJson(writer, value_.details)

        writer.name("imageUrl")
        stringAdapter.toJson(writer, value_.imageUrl)

        writer.name("sourceId")
        stringAdapter.toJson(writer, value_.sourceId)

        writer.name("title")
        stringAdapter.toJson(writer, value_.title)

        writer.endObject()
    }

    /**
     * 39 is 21 characters for GeneratedJsonAdapter( plus 17 for CourseDetailsData plus 1.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("CourseDetailsData").append(')')
    }
}
