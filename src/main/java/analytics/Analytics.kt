/*
 * Sends usage events to AnalyticsTracker, which writes each event to the debug log through
 * AppLogger.
 */
package analytics

import javax.inject.Inject
import javax.inject.Singleton
import logging.AppLogger

data class AnalyticsEvent(val type: Int, val trigger: Int, val location: List<String>, val metaData: Map<String, String>)

/** Sends usage events; there is no analytics service in this build, so events go to the debug log. */
@Singleton
class AnalyticsTracker @Inject constructor() {
    fun track(event: AnalyticsEvent) {
        // The data class's toString prints every field of the event, its metadata included.
        AppLogger.log("track $event")
    }
}
