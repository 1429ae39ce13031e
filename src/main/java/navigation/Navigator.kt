/*
 * Carries navigation commands from any sender to every collector through one app-wide shared flow.
 */
package navigation

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** The app's one navigation bus: view models send commands, the main view model and activity follow them. */
@Singleton
class Navigator @Inject constructor() {
    /**
     * There is no replay, so commands sent while nothing collects are lost. Up to 16 commands wait
     * for a slow collector before navigate suspends.
     */
    private val mutableCommands = MutableSharedFlow<NavigationCommand>(extraBufferCapacity = 16)
    val commands: SharedFlow<NavigationCommand> = mutableCommands

    suspend fun navigate(command: NavigationCommand) {
        mutableCommands.emit(command)
    }
}

class NavigationDestinationMapper @Inject constructor()
