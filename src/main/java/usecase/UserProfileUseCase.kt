package usecase

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import model.User
import network.BackendApi

/** The signed-in user and their session token, kept on the device. */
@Singleton
class UserProfileUseCase @Inject constructor(
    @ApplicationContext context: Context,
    private val api: BackendApi,
) {
    private val preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val user = MutableStateFlow(readUser())

    /** The user while one is signed in; nothing while signed out. */
    fun observeUser(): Flow<User> = user.filterNotNull()

    val currentUser: StateFlow<User?> = user

    suspend fun isLoggedIn(): Boolean = user.value?.token != null

    /** Signs in with the sign-in service, then stores the token and the user. */
    suspend fun signIn(userName: String) {
        val token = api.signIn(userName)
        val accessToken = requireNotNull(token.accessToken) { "no access token" }
        val profile = api.user("Bearer $accessToken")
        val signedIn = User(profile.accountId, profile.fullName, userName, accessToken)
        preferences.edit()
            .putString(KEY_ID, signedIn.id)
            .putString(KEY_NAME, signedIn.name)
            .putString(KEY_USERNAME, signedIn.username)
            .putString(KEY_TOKEN, signedIn.token)
            .apply()
        user.value = signedIn
    }

    /** Signs out: the stored session and user are removed. */
    fun signOut() {
        preferences.edit().clear().apply()
        user.value = null
    }

    private fun readUser(): User? {
        val id = preferences.getString(KEY_ID, null) ?: return null
        return User(id, preferences.getString(KEY_NAME, null), preferences.getString(KEY_USERNAME, null), preferences.getString(KEY_TOKEN, null))
    }

    private companion object {
        const val KEY_ID = "user_id"
        const val KEY_NAME = "user_name"
        const val KEY_USERNAME = "username"
        const val KEY_TOKEN = "token"
    }
}
