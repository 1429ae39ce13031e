package home

import android.content.Intent
import common.IuBannerViewData

/** Everything the home screen shows; each part is shown while its show flag is set and it has data. */
data class HomeUiState(
    val isLoading: Boolean = false,
    val intent: Intent? = null,
    val title: String? = null,
    val homeTabViewData: HomeTabViewData? = null,
    val iuBannerViewData: IuBannerViewData? = null,
    val bookUpdates: BookUpdates? = null,
    val callToAction: CallToAction? = null,
    val showHomeTab: Boolean = true,
    val showIuBanner: Boolean = true,
    val showBookUpdates: Boolean = true,
) {
    /** The titles of the user's books that have a new version, while or after they are looked up. */
    data class BookUpdates(val isLoading: Boolean = false, val titles: List<String> = emptyList())
}
