package discovery

import content.DiscoveryListItem

/** The Discovery list; [key] changes when the list's shape does. */
data class DiscoveryContent(val key: String = "", val items: List<DiscoveryListItem> = emptyList())
