package domain

/** A book on the user's reading list (the books the user bookmarked). */
data class DiscoveryItem(val sourceId: String, val title: String)
