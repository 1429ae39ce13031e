package usecase

import android.content.Context
import com.squareup.moshi.Moshi
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import network.BackendApi
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.data.local.model.BookLocalData
import org.iu.learn.data.local.model.TableOfContentsLocalData
import org.iu.learn.data.remote.model.BookData
import org.iu.learn.data.remote.model.TableOfContentsData

/**
 * Downloads books: a book's data goes into the book table, its content into files/books/<source id>.
 * Its audio, quizzes and video keywords are not part of this download.
 */
class BookDownloader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: BackendApi,
    private val userProfileUseCase: UserProfileUseCase,
    private val database: LocalDatabase,
    private val moshi: Moshi,
) {
    private val bookDao = database.bookDao()

    suspend fun isDownloaded(sourceId: String): Boolean = withContext(Dispatchers.IO) { bookDao.isDownloaded(sourceId) }

    /** Fetches the book and its content; throws when either fails or the book has no content to download. */
    suspend fun download(sourceId: String) = withContext(Dispatchers.IO) {
        val book = api.book("Bearer ${userProfileUseCase.observeUser().first().token}", sourceId)
        val contentUrl = checkNotNull(book.rendering?.contentUrl) { "book $sourceId has no content" }
        val file = File(context.filesDir, "books/$sourceId/content")
        file.parentFile?.mkdirs()
        api.download(contentUrl).use { body -> file.outputStream().use { body.byteStream().copyTo(it) } }
        bookDao.insert(book.toLocalData(sourceId, file))
    }

    private fun BookData.toLocalData(sourceId: String, content: File) = BookLocalData(
        areaOfCompetence = areaOfCompetence?.filterNotNull()?.joinToString(","),
        assessmentZipUrl = assessmentZipUrl,
        author = author.orEmpty(),
        bookLanguage = bookLanguage.orEmpty(),
        contentId = contentId ?: sourceId,
        contentVersion = contentVersion.orEmpty(),
        courseCodes = courseCodes.orEmpty().filterNotNull().joinToString(","),
        coverImageUrl = coverImageUrl.orEmpty(),
        createdAt = createdAt.orEmpty(),
        learningObjectives = learningObjectives?.filterNotNull()?.joinToString(","),
        lectureName = lectureName.orEmpty(),
        mefConverterVersion = mefConverterVersion,
        moduleDirectorDescription = moduleDirector?.description?.filterNotNull()?.joinToString("\n"),
        moduleDirectorImageUrl = moduleDirector?.imageUrl,
        moduleDirectorName = moduleDirector?.name,
        numberOfQuizzes = numberOfQuizzes,
        numberOfUnits = numberOfUnits,
        rendererVersion = rendererVersion.orEmpty(),
        renderingContentUrl = rendering?.contentUrl.orEmpty(),
        renderingCreatedAt = rendering?.createdAt.orEmpty(),
        renderingType = rendering?.engine?.type.orEmpty(),
        renderingVersion = rendering?.engine?.version.orEmpty(),
        renderingSourceUrl = rendering?.sourceUrl.orEmpty(),
        renderingUrl = rendering?.url.orEmpty(),
        sourceCoverImagePath = sourceCoverImagePath.orEmpty(),
        sourceId = sourceId,
        subtitle = subtitle.orEmpty(),
        tableOfContents = moshi.adapter(TableOfContentsLocalData::class.java).toJson(tableOfContents.toLocalData()),
        title = title.orEmpty(),
        updatedAt = updatedAt.orEmpty(),
        videoKeywords = null,
        interactiveBookDownloadPath = content.absolutePath,
        interactiveBookSpaceInBytes = content.length(),
        quizDownloadPath = null,
        quizSpaceInBytes = null,
        audioInformation = null,
    )

    /** Sections and entries without an id are left out; a missing title is empty, visibility true, numbering false. */
    private fun TableOfContentsData?.toLocalData() = TableOfContentsLocalData(
        frontmatter = this?.frontmatter?.toLocalData(),
        content = this?.content?.toLocalData(),
        hasBackmatter = this?.hasBackmatter ?: false,
        backmatter = this?.backmatter?.toLocalData(),
    )

    private fun TableOfContentsData.Sections.toLocalData() = TableOfContentsLocalData.Sections(
        sections?.mapNotNull { section ->
            TableOfContentsLocalData.Sections.Section(
                id = section?.id ?: return@mapNotNull null,
                title = section.title.orEmpty(),
                description = section.description,
                isVisible = section.isVisible ?: true,
                isNumbered = section.isNumbered ?: false,
                numbering = section.numbering,
                bookLocation = null,
                imageHref = section.imageHref,
                entries = section.entries?.mapNotNull { entry ->
                    TableOfContentsLocalData.Sections.Section.Entry(
                        id = entry?.id ?: return@mapNotNull null,
                        title = entry.title.orEmpty(),
                        description = entry.description,
                        isVisible = entry.isVisible ?: true,
                        isNumbered = entry.isNumbered ?: false,
                        numbering = entry.numbering,
                        bookLocation = null,
                    )
                },
            )
        },
    )
}
