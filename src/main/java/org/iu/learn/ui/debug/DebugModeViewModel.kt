/*
 * Exposes the debug screen's one action: a click launches a coroutine in the view model scope that
 * asks the injected Navigator to open the design components overview.
 */
package org.iu.learn.ui.debug

import androidx.lifecycle.ViewModel
import common.ExceptionHandlerProvider
import navigation.Navigator
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import navigation.NavigationCommand
import navigation.NavigationCommand.NavigationDestination

@HiltViewModel
class DebugModeViewModel @Inject constructor(
    private val navigation: Navigator,
    exceptionHandlerProvider: ExceptionHandlerProvider
) : ViewModel() {
    /**
     * Created once with null and passed to the launch below, so a failure during navigation goes
     * to this handler.
     */
    private val exceptionHandler = exceptionHandlerProvider.create(null)

    /** Opens the overview of the app's design components. */
    fun onDesignComponentsClicked() {
        viewModelScope.launch(exceptionHandler) {
            navigation.navigate(NavigationCommand(NavigationDestination.IU_DESIGN_COMPONENTS_OVERVIEW))
        }
    }
}
