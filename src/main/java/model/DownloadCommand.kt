/*
 * Describes a queued audio action on one cycle of an episode. The companion's constants name the
 * two actions.
 */
package model

/** An audio download waiting in the queue: the cycle of an episode (a book's unit) and what to do with it. */
data class DownloadCommand(val episode: Episode, val cycle: Cycle, val action: String) {
    data class Episode(val id: String)

    data class Cycle(val id: String)

    companion object {
        const val ACTION_DOWNLOAD = "download"
        const val ACTION_DELETE = "delete"
    }
}
