/*
 * Declares the backend as a Retrofit interface of suspend functions. Authenticated calls take the
 * whole Authorization header value, which callers build as "Bearer <token>". Calls that return a
 * plain type throw HttpException on a non-2xx status and an IOException on network failure. Calls
 * that return Response<T> hand the status back as a value instead, so a 404 from lastPosition or
 * audios is an answer, not an exception. The @Url methods ignore the base path for absolute
 * addresses. The streaming download body must be read and closed by its caller. toApiError maps
 * the thrown failures for the rest of the app.
 */
package network

import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.iu.learn.authentication.model.LegacyOpenIdAuthStateLocalData.LegacyOpenIdAuthStateResponse
import org.iu.learn.data.remote.model.AssessmentConfigData
import org.iu.learn.data.remote.model.AudioData
import org.iu.learn.data.remote.model.BookData
import org.iu.learn.data.remote.model.CourseDetailsData
import org.iu.learn.data.remote.model.CourseVideoPlaylistData
import org.iu.learn.data.remote.model.CourseData
import org.iu.learn.data.remote.model.DiscoverySearchRequestData
import org.iu.learn.data.remote.model.DiscoverySearchResultData
import org.iu.learn.data.remote.model.ProgramFamiliesData
import org.iu.learn.data.remote.model.StudentContextData
import org.iu.learn.data.remote.model.UserFeedbackQuestionsData
import org.iu.learn.data.remote.model.UserFeedbackResponseData
import org.iu.learn.data.remote.model.MicroAppPropertyData
import org.iu.learn.domain.model.ForceUpdateData
import org.iu.learn.ui.microapp.common.model.HostPropertiesData
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The backend's and the sign-in service's endpoints; the base URL is the setting R.string.backend_base_url. */
interface BackendApi {
    /** Sign-in: issues a token for a user name. */
    @FormUrlEncoded
    @POST("auth/token")
    suspend fun signIn(@Field("username") userName: String): LegacyOpenIdAuthStateResponse

    /**
     * Returns the signed-in user's profile in the same shape the micro apps receive in their host
     * properties. MicroAppServices calls it with "Bearer <token>" and uses its offline fallback
     * when this throws.
     */
    @GET("auth/user")
    suspend fun user(@Header("Authorization") authorization: String): HostPropertiesData.UserData

    /** The update this version must get, or no content. */
    @GET("config/force-update")
    suspend fun forceUpdate(): Response<ForceUpdateData>

    /** The signed-in student's programs with their courses and progress. */
    @GET("student/context")
    suspend fun studentContext(@Header("Authorization") authorization: String): StudentContextData

    /** Succeeds when the student has a last reading position in the course's book, 404 when not. */
    @GET("student/courses/{courseCode}/last-position")
    suspend fun lastPosition(@Header("Authorization") authorization: String, @Path("courseCode") courseCode: String): Response<Unit>

    /**
     * Returns the feedback questions for the signed-in user. A failing status throws, because the
     * result is not wrapped in Response.
     */
    @GET("feedback/questions")
    suspend fun feedbackQuestions(@Header("Authorization") authorization: String): UserFeedbackQuestionsData

    /** The program families the student belongs to, sent along with feedback. */
    @GET("feedback/program-families")
    suspend fun programFamilies(@Header("Authorization") authorization: String): ProgramFamiliesData

    /**
     * Posts the user's feedback answers under their id. The Response<Unit> return means a rejected
     * request arrives as a value whose isSuccessful the caller must check, while network failures
     * still throw.
     */
    @POST("users/{userId}/feedback")
    suspend fun sendFeedback(
        @Header("Authorization") authorization: String,
        @Path("userId") userId: String,
        @Body feedback: UserFeedbackResponseData,
    ): Response<Unit>
    /** A micro app's properties: where its offline bundle is. */
    @GET("microapps/{id}/properties")
    suspend fun microAppProperties(@Path("id") id: String): MicroAppPropertyData

    /** The user's reading list: the books they keep for later. */
    @GET("users/{userId}/reading-list")
    suspend fun readingList(@Header("Authorization") authorization: String, @Path("userId") userId: String): List<CourseData>

    /** The books Discovery offers, each with its areas of competence. */
    @GET("discovery/books")
    suspend fun discoveryBooks(@Header("Authorization") authorization: String): List<BookData>

    /** Searches the books' texts, keywords and quiz questions, and the videos. */
    @POST("discovery/search")
    suspend fun search(
        @Header("Authorization") authorization: String,
        @Body request: DiscoverySearchRequestData,
    ): DiscoverySearchResultData

    /** A book, with where its content is to download. */
    @GET("books/{sourceId}")
    suspend fun discoveryBook(@Header("Authorization") authorization: String, @Path("sourceId") sourceId: String): BookData

    /** A file at [url] (relative to the base URL or absolute), read as it arrives. */
    @Streaming
    @GET
    suspend fun download(@Url url: String): ResponseBody

    /** A course's title, contents, objectives, module director and table of contents. */
    @GET("courses/{courseCode}/details")
    suspend fun courseDetails(@Header("Authorization") authorization: String, @Path("courseCode") courseCode: String): CourseDetailsData

    /** A course's video playlists. */
    @GET("courses/{courseCode}/videos")
    suspend fun courseVideos(@Header("Authorization") authorization: String, @Path("courseCode") courseCode: String): CourseVideoPlaylistData

    /** The book of a course, with the address of its downloadable content. */
    @GET("courses/{courseCode}/book")
    suspend fun book(@Header("Authorization") authorization: String, @Path("courseCode") courseCode: String): BookData

    /** A book's audio cycles; 404 when the book has none. */
    @GET("books/{sourceId}/audios")
    suspend fun audios(@Header("Authorization") authorization: String, @Path("sourceId") sourceId: String): Response<AudioData>

    /** A book's quizzes: the config.json of its quiz folder at [url]. */
    @GET
    suspend fun assessmentConfig(@Header("Authorization") authorization: String, @Url url: String): AssessmentConfigData

    /** Keeps the user's state in a quiz: the quiz page's report as it came. */
    @POST("users/{userId}/quizzes/{quizId}")
    suspend fun sendQuizResult(
        @Header("Authorization") authorization: String,
        @Path("userId") userId: String,
        @Path("quizId") quizId: String,
        @Body result: RequestBody,
    ): Response<Unit>

    /**
     * Sends the user's changed anchors in a book (`anchors`) and the ids of those deleted (`deleted`);
     * answers all the anchors the backend keeps for the user's book.
     */
    @POST("users/{userId}/books/{sourceId}/anchors")
    suspend fun syncAnchors(
        @Header("Authorization") authorization: String,
        @Path("userId") userId: String,
        @Path("sourceId") sourceId: String,
        @Body changes: Map<String, @JvmSuppressWildcards Any>,
    ): List<Map<String, @JvmSuppressWildcards Any?>>
}

/** The API error a failed call stands for. */
fun Throwable.toApiError(): ApiError = when {
    // The 404 case is checked first, so a missing resource becomes NotFound rather than
    // HttpError(404).
    this is HttpException && code() == 404 -> ApiError.NotFound
    // Every other HTTP status keeps its code: a 500 becomes HttpError(500). Failures without a
    // status, such as IOException, become Unknown.
    this is HttpException -> ApiError.HttpError(code())
    else -> ApiError.Unknown
}
