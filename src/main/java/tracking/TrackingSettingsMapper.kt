package tracking

import javax.inject.Inject

/** Maps the tracking settings to the texts that describe them. */
class TrackingSettingsMapper @Inject constructor()
