/*
 * Holds the view data for the debug sheet's queued audio downloads.
 */
package download

import javax.inject.Inject

/** A queued audio download as the debug sheet lists it. */
data class DownloadCommandViewData(val episodeId: String, val cycleId: String, val action: String)

/**
 * Has no mapping methods; it can only be injected.
 */
class DownloadCommandViewDataMapper @Inject constructor()
