/*
 * Holds the result types of a discovery search, grouped by kind of hit. Cycle, keyword and
 * question hits name their book by sourceId, and cycleId may be null. Video hits carry only an id
 * and a name.
 */
package domain

/**
 * What a discovery search found for the user: passages of the books' cycles, keywords, quiz
 * questions and videos. Highlighted words in [CycleHit.snippet] are wrapped in [HIGHLIGHT_TAG].
 */
data class SearchResult(
    val cycles: List<CycleHit>,
    val keywords: List<KeywordHit>,
    val questions: List<QuestionHit>,
    val videos: List<VideoHit>,
) {
    /**
     * snippet carries the highlight tag markup, so showing it as plain text would show the tags as
     * well.
     */
    data class CycleHit(val sourceId: String, val bookTitle: String, val cycleId: String?, val snippet: String)

    data class KeywordHit(val sourceId: String, val cycleId: String?, val keyword: String)

    data class QuestionHit(val sourceId: String, val bookTitle: String, val cycleId: String?, val statement: String)

    data class VideoHit(val id: String, val name: String)

    companion object {
        /** The tag the search wraps highlighted words in. */
        const val HIGHLIGHT_TAG = "em"
    }
}
