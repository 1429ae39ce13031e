package session

/** The device's connection: WIFI and MOBILE are online. */
enum class SessionState { DISCONNECTED, WIFI, MOBILE, UNKNOWN }
