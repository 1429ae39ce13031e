package org.iu.learn.ui.debug

import androidx.lifecycle.ViewModel
import core.ExceptionHandlerProvider
import navigation.Navigator

/**
 * Creates its exception handler once, at construction, passing null to the provider.
 */
class DebugModeViewModel(
    private val navigation: Navigator,
    exceptionHandlerProvider: ExceptionHandlerProvider
) : ViewModel() {
    private val exceptionHandler = exceptionHandlerProvider.create(null)
}
