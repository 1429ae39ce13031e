/*
 * Builds the downloads screen state from the courses on the device. Each course gets a row whose
 * selection carries over from the previous rows. In selection mode, the course with
 * selectedCourseId also gets sections: its book first, then one per media entry.
 */
package downloads

import com.sydero.R
import common.TitleText
import domain.CourseId
import javax.inject.Inject
import media.MediaEvent
import model.CourseItem
import rows.DownloadRows
import rows.DownloadRows.Section.MediaRow.Item

/** Builds the downloads screen from the courses on the device. */
class DownloadsViewDataMapper @Inject constructor() {
    /**
     * One row per course, each keeping its selection from [oldRows]. In selection mode the course
     * [selectedCourseId] shows its book and its units' audio, nothing selected yet.
     */
    fun map(
        courses: List<CourseItem>,
        isLoading: Boolean,
        isSelectionMode: Boolean,
        oldRows: List<DownloadsViewState.Row>?,
        selectedCourseId: CourseId?,
        event: MediaEvent?,
    ): DownloadsViewState {
        val rows = courses.map { course ->
            val id = course.data.id.id
            // Selection is matched by course id, so it survives a reload that reorders courses; a
            // course new to the list starts unselected.
            DownloadsViewState.Row(id, course.title.orEmpty(), oldRows?.find { it.courseId == id }?.isSelected ?: false)
        }
        // Gives no selection outside selection mode, or when no course has the selected id.
        val selected = courses.find { it.data.id.id == selectedCourseId?.id }?.takeIf { isSelectionMode }
        val selection = selected?.let { course ->
            val id = course.data.id.id
            // The book row is keyed by SelectionKey.Section, and each audio file by
            // SelectionKey.Book with the file's id as trackId.
            val book = DownloadRows.Section(TitleText(R.string.downloads_book), listOf(Item(SelectionKey.Section(id), course.title.orEmpty())))
            // A course with no feed or no media gets only the book section.
            val audio = course.feed?.media.orEmpty().map { media ->
                DownloadRows.Section(TitleText(text = media.title), media.audioFiles.map { Item(SelectionKey.Book(id, it.id.id), it.name) })
            }
            DownloadRows(listOf(book) + audio)
        }
        return DownloadsViewState(isLoading, rows, selection)
    }
}
