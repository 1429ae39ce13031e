package usecase

import javax.inject.Inject
import model.ReaderConfig

/** What the reader needs to know about a book beside its content. */
class BookUseCase @Inject constructor() {
    /** The reader's configuration for a book whose quizzes are at [url]. */
    suspend fun getReaderConfig(url: String?): ReaderConfig? = ReaderConfig(url)
}

/** Whether a book's readers were told that its anchors moved to a new version (table book_migration_display). */
class BookMigrationDisplayUseCase @Inject constructor()
