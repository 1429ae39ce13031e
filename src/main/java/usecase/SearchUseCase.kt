/*
 * Runs Discovery's combined search through the backend and flattens the nested response into one
 * SearchResult. search builds a request that asks for cycles, keywords, questions and videos. It
 * then converts the response, dropping findings that cannot be tied to a book or video. On any
 * non-cancellation failure it logs the error and returns an unsuccessful Response with no data, so
 * callers check isSuccess rather than catch.
 */
package usecase

import domain.SearchResult
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import logging.AppLogger
import network.BackendApi
import org.iu.learn.data.remote.model.DiscoverySearchRequestData
import org.iu.learn.data.remote.model.DiscoverySearchResultData

/** Discovery's search of the books and videos. */
class SearchUseCase @Inject constructor(val repository: SearchRepository)

class SearchRepository @Inject constructor(
    private val api: BackendApi,
    private val userProfileUseCase: UserProfileUseCase,
) {
    /** Whether the search went through, and then what it found. */
    data class Response(val isSuccess: Boolean, val data: SearchResult?)

    /** Searches every kind of result for [query]; a failure is logged. */
    suspend fun search(query: String): Response {
        /**
         * All four result kinds are always requested; the highlight tag is the one SearchResult
         * defines.
         */
        val request = DiscoverySearchRequestData(
            DiscoverySearchRequestData.Filters(cycleResults = true, keywordResults = true, questionResults = true, videoResults = true),
            SearchResult.HIGHLIGHT_TAG,
            LIMIT,
            query,
            VIDEO_LIMIT,
        )
        return try {
            // The token comes from the first user the profile flow emits.
            Response(true, api.search("Bearer ${userProfileUseCase.observeUser().first().token}", request).toSearchResult())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.log(e)
            Response(false, null)
        }
    }

    /** Findings without a book (or, for videos, without an id) are left out; a passage without a highlight shows its content. */
    private fun DiscoverySearchResultData.toSearchResult(): SearchResult {
        val results = elasticResults
        // A cycle's own source id and title take precedence over those of the book it is grouped
        // under.
        val cycles = results?.cycleResults.orEmpty().flatMap { book ->
            book.dataList.orEmpty().mapNotNull { cycle ->
                val sourceId = cycle.sourceId ?: book.sourceId ?: return@mapNotNull null
                // Only the first highlighted fragment is used as the snippet.
                val snippet = cycle.highlights?.content?.firstOrNull() ?: cycle.content.orEmpty()
                SearchResult.CycleHit(sourceId, cycle.bookTitle ?: book.bookTitle.orEmpty(), cycle.cycleId, snippet)
            }
        }
        // A keyword hit needs both a source id and the keyword text; a missing cycle id is kept.
        val keywords = results?.keywordResults.orEmpty().mapNotNull { keyword ->
            SearchResult.KeywordHit(keyword.sourceId ?: return@mapNotNull null, keyword.cycleId, keyword.keyword ?: return@mapNotNull null)
        }
        val questions = results?.questionResults.orEmpty().flatMap { book ->
            book.dataList.orEmpty().mapNotNull { question ->
                val sourceId = question.sourceId ?: book.sourceId ?: return@mapNotNull null
                // A missing statement becomes an empty string rather than dropping the question.
                SearchResult.QuestionHit(sourceId, question.bookTitle ?: book.bookTitle.orEmpty(), question.cycleId, question.statement.orEmpty())
            }
        }
        // The Kaltura id is used when present, otherwise the content id.
        val videos = videoResults.orEmpty().mapNotNull { video ->
            SearchResult.VideoHit(video.kalturaId ?: video.contentId ?: return@mapNotNull null, video.name.orEmpty())
        }
        return SearchResult(cycles, keywords, questions, videos)
    }

    private companion object {
        /**
         * LIMIT is passed before the query and VIDEO_LIMIT after it in the request.
         */
        const val LIMIT = 20
        const val VIDEO_LIMIT = 5
    }
}

/** The user's past searches; the search screen keeps none yet. */
class HistoryUseCase @Inject constructor()

/** The kinds of result the search asks for; the search asks for every kind. */
class FilterUseCase @Inject constructor()
