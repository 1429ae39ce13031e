package discovery

/** What the Discovery screen shows: the list, loading, and an error message (a string resource) when nothing could be loaded. */
data class DiscoveryUiState(
    val isLoading: Boolean,
    val errorMessageId: Int?,
    val showNotice: Boolean,
    val content: DiscoveryContent,
    val isRefreshing: Boolean,
)
