/*
 * Maps the device's default network to a SessionState and publishes it as a StateFlow. The first
 * value is read from the active network when the singleton is built. After that, the registered
 * callback overwrites it whenever the default network appears, changes capabilities or is lost.
 * Readers only observe state; nothing outside the callback writes it.
 */
package usecase

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import session.SessionState

/** The device's connection, kept up to date from the connectivity service. */
@Singleton
class NetworkStatusUseCase @Inject constructor(@ApplicationContext context: Context) {
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    /**
     * Read synchronously before the callback is registered, so the flow holds a real state from
     * the start.
     */
    private val mutableState = MutableStateFlow(stateOf(connectivity.activeNetwork))
    val state: StateFlow<SessionState> = mutableState

    init {
        connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                mutableState.value = stateOf(network)
            }

            // The capabilities come with the call, so no second lookup through the connectivity
            // service is needed.
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                mutableState.value = stateOf(capabilities)
            }

            override fun onLost(network: Network) {
                mutableState.value = SessionState.DISCONNECTED
            }
        })
    }

    /**
     * A missing network, or one the service no longer reports capabilities for, counts as
     * DISCONNECTED.
     */
    private fun stateOf(network: Network?): SessionState =
        network?.let { connectivity.getNetworkCapabilities(it) }?.let(::stateOf) ?: SessionState.DISCONNECTED

    /**
     * Wi-Fi is tested first, so a network with both Wi-Fi and cellular transports reports WIFI.
     */
    private fun stateOf(capabilities: NetworkCapabilities): SessionState = when {
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> SessionState.WIFI
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> SessionState.MOBILE
        else -> SessionState.UNKNOWN
    }
}
