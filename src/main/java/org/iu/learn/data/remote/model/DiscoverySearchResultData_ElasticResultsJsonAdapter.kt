/*
 * Converts the ElasticResults block to and from JSON. It reads the cycle, keyword and question hit
 * lists through three list adapters that Moshi builds from the element types. fromJson loops over
 * the object's keys once, sends each recognised key to its list adapter by the index selectName
 * returns, and skips every other key along with its value. toJson writes the three keys in a fixed
 * order, whatever order they arrived in.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.iu.learn.data.remote.model.DiscoverySearchResultData.ElasticResults.CycleResult
import org.iu.learn.data.remote.model.DiscoverySearchResultData.ElasticResults.KeywordResult
import org.iu.learn.data.remote.model.DiscoverySearchResultData.ElasticResults.QuestionResult

class DiscoverySearchResultData_ElasticResultsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DiscoverySearchResultData.ElasticResults>() {
    /**
     * Index order is cycleResults 0, keywordResults 1, questionResults 2. Reordering these names
     * would route each key's value to the wrong adapter in fromJson.
     */
    val options: JsonReader.Options =
        JsonReader.Options.of("cycleResults", "keywordResults", "questionResults")

    /**
     * A Kotlin class literal cannot carry the element type, so Types.newParameterizedType builds
     * List<CycleResult> at runtime. Moshi then returns an adapter for that list type, and the same
     * holds for the other two lists.
     */
    val cycleResultsAdapter: JsonAdapter<List<CycleResult>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, CycleResult::class.java),
            emptySet(), "cycleResults"
        )
    val keywordResultsAdapter: JsonAdapter<List<KeywordResult>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, KeywordResult::class.java),
            emptySet(), "keywordResults"
        )
    val questionResultsAdapter: JsonAdapter<List<QuestionResult>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, QuestionResult::class.java),
            emptySet(), "questionResults"
        )

    override fun toString(): String = "GeneratedJsonAdapter(DiscoverySearchResultData.ElasticResults)"

    override fun fromJson(reader: JsonReader): DiscoverySearchResultData.ElasticResults {
        var cycleResults: List<CycleResult>? = null
        var keywordResults: List<KeywordResult>? = null
        var questionResults: List<QuestionResult>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> cycleResults = cycleResultsAdapter.fromJson(reader)
                1 -> keywordResults = keywordResultsAdapter.fromJson(reader)
                2 -> questionResults = questionResultsAdapter.fromJson(reader)
                -1 -> {
                    // For an unknown key such as "total", skipName and skipValue consume the name
                    // and its entire value, including any nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"keywordResults":[]} yields cycleResults null, keywordResults an empty list
        // and questionResults null.
        return DiscoverySearchResultData.ElasticResults(cycleResults, keywordResults, questionResults)
    }

    override fun toJson(writer: JsonWriter, value: DiscoverySearchResultData.ElasticResults?) {
        // A null value throws here rather than being written as JSON null. Callers that need nulls
        // must wrap this adapter with nullSafe(), as the message says.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("cycleResults"); cycleResultsAdapter.toJson(writer, value.cycleResults)
        writer.name("keywordResults"); keywordResultsAdapter.toJson(writer, value.keywordResults)
        writer.name("questionResults"); questionResultsAdapter.toJson(writer, value.questionResults)
        writer.endObject()
    }
}
