/*
 * Holds the downloads screen state and the keys its selectable rows carry.
 */
package downloads

import rows.DownloadRows

/**
 * The downloads screen: a row for each course with downloads and, while one course is open for
 * selecting, its downloads in sections.
 */
data class DownloadsViewState(val isLoading: Boolean, val courses: List<Row>, val selection: DownloadRows? = null) {
    /**
     * isSelected carries over between rebuilds, matched by courseId.
     */
    data class Row(val courseId: String, val title: String, val isSelected: Boolean)
}

/** What a download row selects: a course's audio track, a course's whole book, or a media file to download. */
sealed class SelectionKey {
    /**
     * DownloadsViewDataMapper keys each audio file row with this, using the file's id.
     */
    data class Book(val courseId: String, val trackId: String) : SelectionKey()

    data class Section(val courseId: String) : SelectionKey()

    /**
     * Carries the same fields as media.MediaItem.
     */
    data class Media(val title: String, val mediaId: String, val url: String) : SelectionKey()
}
