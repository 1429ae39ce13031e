/*
 * Models the JSON body of a discovery search response for Moshi: a top-level object holding an
 * optional block of text-search hits and an optional list of video entries. The search block
 * splits into three kinds of hit (cycles, keywords and questions), and cycle and question hits
 * each wrap their own list of nested entries. Every property is nullable, so a key that is absent
 * or sent as null leaves its property null instead of failing the parse, and callers must check
 * for null at each level. The @Json names match the property names except the two `data` keys,
 * which are read into dataList.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiscoverySearchResultData(
    @Json(name = "elasticResults") val elasticResults: ElasticResults?,
    @Json(name = "videoResults") val videoResults: List<VideoData>?
) {
    /**
     * Groups the three hit lists. Each may be null on its own, and a null list stays distinct from
     * an empty one.
     */
    @JsonClass(generateAdapter = true)
    data class ElasticResults(
        @Json(name = "cycleResults") val cycleResults: List<CycleResult>?,
        @Json(name = "keywordResults") val keywordResults: List<KeywordResult>?,
        @Json(name = "questionResults") val questionResults: List<QuestionResult>?
    ) {
        @JsonClass(generateAdapter = true)
        data class CycleResult(
            @Json(name = "bookTitle") val bookTitle: String?,
            @Json(name = "contentId") val contentId: String?,
            @Json(name = "data") val dataList: List<Data>?,
            @Json(name = "lang") val lang: String?,
            @Json(name = "sourceId") val sourceId: String?
        ) {
            /**
             * One matched entry inside a cycle hit. It carries its own bookTitle and sourceId
             * fields alongside those of the enclosing CycleResult.
             */
            @JsonClass(generateAdapter = true)
            data class Data(
                @Json(name = "areaOfCompetence") val areaOfCompetence: List<String>?,
                @Json(name = "bookTitle") val bookTitle: String?,
                @Json(name = "content") val content: String?,
                @Json(name = "cycleId") val cycleId: String?,
                @Json(name = "highlights") val highlights: Highlights?,
                @Json(name = "sourceId") val sourceId: String?,
                @Json(name = "unitId") val unitId: String?
            ) {
                /**
                 * Both lists are read as plain strings exactly as sent, and either may be null.
                 */
                @JsonClass(generateAdapter = true)
                data class Highlights(
                    @Json(name = "content") val content: List<String>?,
                    @Json(name = "title") val title: List<String>?
                )
            }
        }

        /**
         * Flat, unlike CycleResult and QuestionResult: it links a keyword to contentId, cycleId
         * and sourceId and has no nested list.
         */
        @JsonClass(generateAdapter = true)
        data class KeywordResult(
            @Json(name = "contentId") val contentId: String?,
            @Json(name = "cycleId") val cycleId: String?,
            @Json(name = "keyword") val keyword: String?,
            @Json(name = "sourceId") val sourceId: String?
        )

        /**
         * Same outer shape as CycleResult, but its `data` key reads into a different nested Data
         * type, so the two Data classes are not interchangeable.
         */
        @JsonClass(generateAdapter = true)
        data class QuestionResult(
            @Json(name = "bookTitle") val bookTitle: String?,
            @Json(name = "contentId") val contentId: String?,
            @Json(name = "data") val dataList: List<Data>?,
            @Json(name = "lang") val lang: String?,
            @Json(name = "sourceId") val sourceId: String?
        ) {
            /**
             * answers and type are taken as sent, with no checks on their values.
             */
            @JsonClass(generateAdapter = true)
            data class Data(
                @Json(name = "answers") val answers: List<String>?,
                @Json(name = "bookTitle") val bookTitle: String?,
                @Json(name = "cycleId") val cycleId: String?,
                @Json(name = "questionId") val questionId: String?,
                @Json(name = "quizId") val quizId: String?,
                @Json(name = "sourceId") val sourceId: String?,
                @Json(name = "statement") val statement: String?,
                @Json(name = "type") val type: String?
            )
        }
    }
}
