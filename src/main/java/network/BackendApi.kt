package network

import org.iu.learn.authentication.model.LegacyOpenIdAuthStateLocalData.LegacyOpenIdAuthStateResponse
import okhttp3.ResponseBody
import org.iu.learn.data.remote.model.MicroAppPropertyData
import org.iu.learn.domain.model.ForceUpdateData
import org.iu.learn.ui.microapp.common.model.HostPropertiesData
import retrofit2.HttpException
import retrofit2.Response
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

    @GET("auth/user")
    suspend fun user(@Header("Authorization") authorization: String): HostPropertiesData.UserData

    /** The update this version must get, or no content. */
    @GET("config/force-update")
    suspend fun forceUpdate(): Response<ForceUpdateData>

    /** A micro app's properties: where its offline bundle is. */
    @GET("microapps/{id}/properties")
    suspend fun microAppProperties(@Path("id") id: String): MicroAppPropertyData

    /** A file at [url] (relative to the base URL or absolute), read as it arrives. */
    @Streaming
    @GET
    suspend fun download(@Url url: String): ResponseBody
}

/** The API error a failed call stands for. */
fun Throwable.toApiError(): ApiError = when {
    this is HttpException && code() == 404 -> ApiError.NotFound
    this is HttpException -> ApiError.HttpError(code())
    else -> ApiError.Unknown
}
