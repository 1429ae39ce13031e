package connectivity

import session.SessionState

/** Connected by Wi-Fi or mobile data. */
fun SessionState.isOnline(): Boolean = this == SessionState.WIFI || this == SessionState.MOBILE
