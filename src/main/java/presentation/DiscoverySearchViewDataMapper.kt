/*
 * Builds the discovery screen's state from one search result. Passages, keywords and questions are
 * flattened into (source id, Hit) pairs and grouped into books. A filter is made for every result
 * kind that has at least one result. hit() strips the highlight tags from each text and records
 * where the tagged words now sit, and mergeProgress combines the two maps of download progress.
 */
package presentation

import core.ScreenConfiguration
import domain.DiscoveryItem
import domain.SearchResult
import javax.inject.Inject
import layout.ScreenLayout
import presentation.DiscoveryUiState.BookResult
import presentation.DiscoveryUiState.Hit
import presentation.DiscoveryUiState.ResultType

/** Turns a search's findings into what the search screen shows. */
class DiscoverySearchViewDataMapper @Inject constructor() {
    /**
     * The findings of [searchResult] by book, in the order found: passages, then keywords, then
     * questions. A book takes its title from the findings, else from the reading list
     * ([bookmarkedBooks]), else its source id. A selection is kept while its filter is still there.
     */
    fun build(
        screenConfiguration: ScreenConfiguration,
        searchQuery: String?,
        searchResult: SearchResult?,
        bookmarkedBooks: List<DiscoveryItem>?,
        downloadProgressMap: Map<String, Int>,
        progressBars: Map<String, Int>?,
        selection: DiscoveryUiState.Selection?,
    ): DiscoveryUiState {
        // A null list gives an empty map; if two items share a source id, the later one wins.
        val readingList = bookmarkedBooks.orEmpty().associateBy { it.sourceId }
        // Pairs each Hit with its book's source id. Joining the three lists in this order produces
        // the passages-then-keywords-then-questions order; a null result gives no hits.
        val hits = searchResult?.let { found ->
            found.cycles.map { it.sourceId to hit(ResultType.CYCLE, it.cycleId, it.snippet) } +
                found.keywords.map { it.sourceId to hit(ResultType.KEYWORD, it.cycleId, it.keyword) } +
                found.questions.map { it.sourceId to hit(ResultType.QUESTION, it.cycleId, it.statement) }
        }.orEmpty()
        // Keywords add no titles. For a source found in both lists, the question's title wins
        // because the right-hand map of `+` overrides the left. Blank titles are dropped so that
        // the reading list or the source id is used instead.
        val titles = searchResult?.let { found ->
            found.cycles.associate { it.sourceId to it.bookTitle } + found.questions.associate { it.sourceId to it.bookTitle }
        }.orEmpty().filterValues { it.isNotBlank() }
        // groupBy keeps each source id's first appearance and the order of its hits. Cycle in A,
        // keyword in B, question in A gives book A with a cycle and a question, then book B with a
        // keyword.
        val books = hits.groupBy({ it.first }, { it.second }).map { (sourceId, bookHits) ->
            BookResult(sourceId, titles[sourceId] ?: readingList[sourceId]?.title ?: sourceId, sourceId in readingList, bookHits)
        }
        // Videos are not grouped by book; they are only counted for the VIDEO filter and passed
        // through.
        val videos = searchResult?.videos.orEmpty()
        // One filter per ResultType, in enum order, with the type's name as its id. For 2
        // passages, 0 keywords, 1 question and 3 videos this gives CYCLE 2, QUESTION 1 and VIDEO
        // 3; KEYWORD is dropped because its count is 0.
        val filters = ResultType.entries.map { type ->
            DiscoveryUiState.Filter(type.name, type, if (type == ResultType.VIDEO) videos.size else hits.count { it.second.type == type })
        }.filter { it.count > 0 }.toMutableList()
        // A selection whose id no longer matches any filter becomes null, so a kind that has
        // vanished from the new results stops filtering.
        return DiscoveryUiState(
            isCompactLayout = ScreenLayout.isCompact(screenConfiguration),
            searchQuery = searchQuery.orEmpty(),
            progressBars = mergeProgress(downloadProgressMap, progressBars),
            filters = filters,
            selection = selection?.takeIf { chosen -> filters.any { it.id == chosen.id } },
            books = books,
            videos = videos,
        )
    }

    /** [tagged] without the highlight tags, with the ranges they enclosed. */
    private fun hit(type: ResultType, cycleId: String?, tagged: String): Hit {
        // Ranges index the stripped text, not [tagged].
        val highlights = mutableListOf<IntRange>()
        val text = StringBuilder()
        var rest = tagged
        while (true) {
            val start = rest.indexOf(OPEN)
            // When start is -1 the search begins at 0, but the check on the next line still breaks
            // out.
            val end = rest.indexOf(CLOSE, start + 1)
            // An opening tag with no closing tag after it ends the loop, and the tail, tag
            // included, is kept as plain text.
            if (start < 0 || end < 0) break
            text.append(rest, 0, start)
            val word = rest.substring(start + OPEN.length, end)
            // For "ab" + OPEN + "cd" + CLOSE + "e", text is "ab" here, so the range is 2..3 and
            // the final text is "abcde".
            highlights += text.length until text.length + word.length
            text.append(word)
            // Continues after the closing tag so that later tagged words are found.
            rest = rest.substring(end + CLOSE.length)
        }
        // Whatever follows the last closing tag is appended without any highlight.
        return Hit(type, cycleId, text.append(rest).toString(), highlights)
    }

    /**
     * In mergeProgress a key present in both maps takes downloadProgressMap's value: {a=10} with
     * {a=40, b=5} gives {a=40, b=5}.
     */
    companion object {
        /**
         * The opening and closing forms of SearchResult.HIGHLIGHT_TAG that hit() removes.
         */
        private const val OPEN = "<${SearchResult.HIGHLIGHT_TAG}>"
        private const val CLOSE = "</${SearchResult.HIGHLIGHT_TAG}>"

        /** The download progress of each book: [progressBars] shown so far, updated by [downloadProgressMap]. */
        fun mergeProgress(downloadProgressMap: Map<String, Int>, progressBars: Map<String, Int>?): Map<String, Int> =
            progressBars.orEmpty() + downloadProgressMap
    }
}
