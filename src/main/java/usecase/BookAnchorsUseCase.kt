/*
 * Delegates to BookAnchorStore.observe, so the list updates on every anchor change and leaves out
 * anchors marked deleted.
 */
package usecase

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import model.BookAnchor
import model.SourceId

/** A book's anchors as the notes and highlights list reads them. */
class BookAnchorsUseCase @Inject constructor(private val store: BookAnchorStore) {
    fun observeAnchors(userId: String, sourceId: SourceId): Flow<List<BookAnchor>> = store.observe(userId, sourceId)
}
