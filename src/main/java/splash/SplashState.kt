/*
 * The splash screen's three readiness flags: login, synced locale and connectivity.
 */
package splash

data class SplashState(val loggedIn: Boolean, val localeSynced: Boolean, val online: Boolean)
