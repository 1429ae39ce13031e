package command

/** What the discovery search view model asks its screen to do; it asks nothing yet. */
sealed class DiscoveryCommand
