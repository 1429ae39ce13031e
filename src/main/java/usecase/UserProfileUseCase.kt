/*
 * Keeps the signed-in user in a StateFlow seeded from the "session" shared preferences when the
 * singleton is built, and writes sign-in and sign-out back to both. signIn() exchanges a user name
 * for a token, loads the profile with that token and stores all four fields; signOut() clears
 * them. getBook() is separate from the session: on the IO dispatcher it maps the course's stored
 * book row to a Book.
 */
package usecase

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import com.squareup.moshi.Moshi
import domain.CourseCode
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.Book
import model.ContentId
import model.SourceId
import model.User
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.data.local.model.TableOfContentsLocalData
import network.BackendApi

/** The signed-in user and their session token, kept on the device. */
@Singleton
class UserProfileUseCase @Inject constructor(
    @ApplicationContext context: Context,
    private val api: BackendApi,
    database: LocalDatabase,
    private val moshi: Moshi,
) {
    private val bookDao = database.bookDao()

    private val preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    /**
     * Read synchronously at construction, so a session stored before launch is signed in from the
     * first emission.
     */
    private val user = MutableStateFlow(readUser())

    /** The user while one is signed in; nothing while signed out. */
    fun observeUser(): Flow<User> = user.filterNotNull()

    val currentUser: StateFlow<User?> = user

    /**
     * A stored user whose token is null counts as signed out.
     */
    suspend fun isLoggedIn(): Boolean = user.value?.token != null

    /** The course's book, with the folder of the downloaded books while its content is downloaded. */
    suspend fun getBook(code: CourseCode): Book? = withContext(Dispatchers.IO) {
        val book = bookDao.bookOfCourse(code.value) ?: return@withContext null
        // The stored path may name a file or a folder: ".../books/b1/index.html" gives
        // ".../books/b1", and primaryResource below is then the URI of ".../books".
        val folder = book.interactiveBookDownloadPath?.let { File(it) }?.let { if (it.isFile) it.parentFile else it }
        Book(
            sourceId = SourceId(book.sourceId),
            contentId = ContentId(book.contentId),
            metadata = Book.Metadata(book.title),
            contentInfo = Book.ContentInfo(book.contentVersion),
            primaryResource = folder?.parentFile?.let { Book.Resource(it.toURI().toString()) },
            secondaryResource = book.assessmentZipUrl?.let { Book.Resource(it) },
            tableOfContents = moshi.adapter(TableOfContentsLocalData::class.java).fromJson(book.tableOfContents),
            extension = null,
        )
    }

    /** Signs in with the sign-in service, then stores the token and the user. */
    suspend fun signIn(userName: String) {
        val token = api.signIn(userName)
        // With no access token this throws IllegalArgumentException before anything is stored.
        val accessToken = requireNotNull(token.accessToken) { "no access token" }
        val profile = api.user("Bearer $accessToken")
        val signedIn = User(profile.accountId, profile.fullName, userName, accessToken)
        // apply() writes to disk in the background; the in-memory state is updated right after,
        // without waiting.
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
        // Without a stored id there is no user; the other fields may each be null.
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
