package tracking

import android.content.Context
import com.sydero.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Maps the tracking settings to the texts that describe them. */
class TrackingSettingsMapper @Inject constructor(@ApplicationContext private val context: Context) {
    /** What the cookie settings are while the user has not agreed to tracking. */
    fun createText(): String = context.getString(R.string.settings_cookies_text)
}
