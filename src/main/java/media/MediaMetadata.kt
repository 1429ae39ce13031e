package media

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A single video that the video player opens, handed over as an intent extra. */
@Parcelize
data class MediaMetadata(val url: String, val id: String, val title: String, val thumbnailUrl: String) : Parcelable
