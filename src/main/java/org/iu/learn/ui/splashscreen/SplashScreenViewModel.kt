/*
 * Decides where the app goes after the splash screen while keeping a SplashState with locale facts
 * up to date. On creation it reads login state, starts a collector that on each consent emission
 * reads the locale settings and updates the state, then launches navigation to HOME or LOGIN.
 * Navigation does not wait for the collector's first result.
 */
package org.iu.learn.ui.splashscreen

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import usecase.UseCases
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import navigation.NavigationCommand
import navigation.NavigationCommand.NavigationDestination
import navigation.NavigationCommand.NavigationParams
import navigation.Navigator
import splash.SplashState
import common.CommandQueue
import common.CommandSource
import common.ExceptionHandlerProvider
import util.LocaleWrapper
import tracking.TrackingSettingsMapper
import locale.LocaleComparator
import kotlinx.coroutines.Job
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import java.util.Locale

@HiltViewModel
class SplashScreenViewModel @Inject constructor(
    private val navigation: Navigator,
    private val localeWrapper: LocaleWrapper,
    commandQueue: CommandQueue<String>,
    private val trackingSettingsMapper: TrackingSettingsMapper,
    useCases: UseCases,
    exceptionHandlerProvider: ExceptionHandlerProvider,
) : ViewModel(), CommandSource<String> by commandQueue {
    /**
     * All flags stay false until the consent collector first writes.
     */
    private val stateMutable = MutableLiveData(SplashState(loggedIn = false, localeSynced = false, online = false))
    val state: LiveData<SplashState> = stateMutable
    private val userProfileUseCase = useCases.userProfileUseCase
    private val downloadsUseCase = useCases.downloadsUseCase
    private val analyticsUseCase = useCases.analytics()
    private val exceptionHandler = exceptionHandlerProvider.create(null)
    private var loggedInFlag: Boolean? = null
    /**
     * Holds the collector started in init so it can be cancelled.
     */
    private var consentJob: Job? = null
    /**
     * Gate for navigateNext; set only in init, after login state is read and the collector is
     * started.
     */
    private var isLaunchPending = false

    init {
        viewModelScope.launch(exceptionHandler) {
            loggedInFlag = userProfileUseCase.isLoggedIn()
            consentJob?.cancel()
            // launch returns at once, so the lines after it run without waiting for a consent
            // value.
            consentJob =
                launch {
                    analyticsUseCase.consentFlow().collect { consentState ->
                        syncLocale(consentState.consent.consented)
                    }
                }
            isLaunchPending = true
            startNavigation()
        }
    }

    // Leaves the splash screen in its own coroutine
    private fun startNavigation() {
        // Launched from viewModelScope rather than inside the init coroutine, so a failure in
        // navigateNext goes to the handler without cancelling the consent collector.
        viewModelScope.launch(exceptionHandler) {
            navigateNext()
        }
    }

    private fun updateSplashState(
        loggedIn: Boolean? = null,
        localeSynced: Boolean? = null,
        online: Boolean? = null,
    ) {
        stateMutable.value?.let {
            stateMutable.value =
                SplashState(
                    loggedIn = loggedIn ?: it.loggedIn,
                    localeSynced = localeSynced ?: it.localeSynced,
                    online = online ?: it.online,
                )
        }
    }

    /**
     * localeSynced is true only when the initial locale's language code equals
     * Locale.ENGLISH.language, "en": an English initial value gives true, a German one false.
     */
    private suspend fun syncLocale(consented: Boolean) {
        // first() reads the locale settings once per consent emission, so each emission recomputes
        // both flags from current values.
        val localeSettings = downloadsUseCase.localeSettings().first()
        val isSyncComplete =
            LocaleComparator.matches(
                localeSettings.autoSyncLocale,
                consented,
            )
        // loggedIn here holds the locale comparison result, not whether the user is logged in.
        updateSplashState(
            loggedIn = isSyncComplete,
            localeSynced = localeWrapper.languageOf(localeSettings.initialValue) == Locale.ENGLISH.language,
        )
    }

    private suspend fun navigateNext() {
        // Returns without navigating unless init has set isLaunchPending.
        if (isLaunchPending.not()) {
            return
        }
        // decide which screen to go next based
        // on logged in state
        val loggedIn = userProfileUseCase.isLoggedIn()
        val splashParams = NavigationParams(destination = NavigationDestination.SPLASH_SCREEN, inclusive = true)
        // Both branches pop back to the splash destination and clear the back stack; only the
        // destination differs.
        when {
            loggedIn ->
                navigation.navigate(
                    NavigationCommand(
                        NavigationDestination.HOME,
                        popUpTo = splashParams,
                        clearBackStack = true,
                    ),
                )
            else ->
                navigation.navigate(
                    NavigationCommand(
                        NavigationDestination.LOGIN,
                        popUpTo = splashParams,
                        clearBackStack = true,
                    ),
                )
        }
    }
}
