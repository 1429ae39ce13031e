package media

/** What the screens ask of the media controller. */
sealed class MediaCommand {
    /** Downloads [items]. */
    data class Enqueue(val items: List<MediaItem>) : MediaCommand()
}

/** A media file to download: its title, id and address. */
data class MediaItem(val title: String, val id: String, val url: String)

/** A change in a media download that the download rows follow; none is sent yet. */
sealed interface MediaEvent
