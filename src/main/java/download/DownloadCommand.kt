package download

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A micro app to download for a user, handed to the download service as an intent extra; automatic when the app asked on its own. */
@Parcelize
data class DownloadCommand(val microAppId: String, val userId: String, val isAutomatic: Boolean) : Parcelable
