package session

/** The device's connection: the order counts, 1 and 2 are online. */
enum class SessionState { DISCONNECTED, WIFI, MOBILE, UNKNOWN }
