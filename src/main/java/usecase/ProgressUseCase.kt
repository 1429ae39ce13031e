package usecase

import domain.CourseCodeArg
import javax.inject.Inject
import network.BackendApi
import retrofit2.HttpException

/** The user's learning progress. */
class ProgressUseCase @Inject constructor(val repository: ProgressRepository)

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
