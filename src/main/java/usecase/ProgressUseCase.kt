package usecase

import com.squareup.moshi.Moshi
import domain.CourseKey
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import model.CourseItem
import org.iu.learn.data.local.LocalDatabase
import video.VideoQuality

/** The user's courses and how far they are. */
class ProgressUseCase @Inject constructor(private val database: LocalDatabase, private val moshi: Moshi) {
    /** The courses with content on the device, each with the audio downloaded of its units. */
    operator fun invoke(): Flow<List<CourseItem>> = database.bookDao().observeBooks().map { books ->
        books.map { book ->
            val media = moshi.audiosOf(book).map { audio ->
                val files = audio.cycles.filter { it.downloadPath != null }.map { cycle ->
                    CourseItem.AudioFile(cycle.title, CourseItem.AudioFile.Id(cycle.cycleId), mapOf(VideoQuality.HIGH to cycle.url))
                }
                CourseItem.Media(audio.title, files)
            }
            CourseItem(CourseItem.Data(CourseKey(book.sourceId)), book.title, CourseItem.Feed(media.filter { it.audioFiles.isNotEmpty() }))
        }
    }
}
