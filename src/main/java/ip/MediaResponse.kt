/*
 * Holds the download start and end events that MediaDownloader emits.
 */
package ip

/** What the media downloads report: a download of the media [id] started or ended (finished, failed or removed). */
sealed class MediaResponse {
    data class DownloadStarted(val id: String) : MediaResponse()

    data class DownloadFinished(val id: String) : MediaResponse()
}
