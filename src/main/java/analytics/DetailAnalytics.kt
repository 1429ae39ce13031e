/*
 * Reports that the detail screen was shown by building one fixed event and passing it to
 * AnalyticsTracker.
 */
package analytics

import javax.inject.Inject

/** Usage events of the full-screen detail over the book reader. */
class DetailAnalytics @Inject constructor(private val tracker: AnalyticsTracker) {
    fun trackScreenView() {
        tracker.track(AnalyticsEvent(4, 1, listOf("detail"), emptyMap()))
    }
}
