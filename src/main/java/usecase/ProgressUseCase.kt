package usecase

import com.squareup.moshi.Moshi
import domain.CourseCodeArg
import domain.CourseKey
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import model.CourseItem
import network.BackendApi
import org.iu.learn.data.local.LocalDatabase
import retrofit2.HttpException
import video.VideoQuality

/** The user's learning progress: the courses with content on the device and how far they are. */
class ProgressUseCase @Inject constructor(
    val repository: ProgressRepository,
    private val database: LocalDatabase,
    private val moshi: Moshi,
) {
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

class ProgressRepository @Inject constructor(private val api: BackendApi) {
    /** Whether the backend keeps a last reading position of the user in the course's book. */
    suspend fun hasLastPosition(token: String, code: CourseCodeArg): Boolean {
        val response = api.lastPosition("Bearer $token", code.value)
        return when {
            response.isSuccessful -> true
            response.code() == 404 -> false
            else -> throw HttpException(response)
        }
    }
}
