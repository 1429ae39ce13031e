package content

import domain.CourseStatus
import model.ReadingState

/** A book's card: its id and date, whether it is on the reading list, and the user's progress in its course. */
data class ReadingCardItem(
    val id: String,
    val date: String,
    val state: ReadingState,
    val displayProgress: Boolean,
    val courseProgress: Double?,
    val courseProgressState: CourseStatus,
)
