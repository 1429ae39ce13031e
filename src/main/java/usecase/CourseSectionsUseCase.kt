/*
 * Reads a course's stored details once, decodes their table-of-contents JSON with Moshi and keeps
 * the visible sections, in their stored order, as domain sections.
 */
package usecase

import com.squareup.moshi.Moshi
import domain.CourseCode
import domain.CourseSection
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.data.local.model.TableOfContentsLocalData

/** The sections of a course's book. */
class CourseSectionsUseCase @Inject constructor(
    database: LocalDatabase,
    private val moshi: Moshi,
) {
    private val courseDetailsDao = database.courseDetailsDao()

    /** The visible sections of the book's table of contents, from the course details on the device; none while they are not stored. */
    suspend fun loadSections(courseCode: CourseCode): List<CourseSection> {
        // This is a one-shot query on the IO dispatcher, so later changes to the details are not
        // followed.
        val details = withContext(Dispatchers.IO) { courseDetailsDao.courseDetails(courseCode.value) } ?: return emptyList()
        val contents = moshi.adapter(TableOfContentsLocalData::class.java).fromJson(details.tableOfContents)
        // A null decode, a missing content block or a missing section list all end as an empty
        // list.
        return contents?.content?.sections.orEmpty().filter { it.isVisible }.map { CourseSection(it.id, it.title) }
    }
}
