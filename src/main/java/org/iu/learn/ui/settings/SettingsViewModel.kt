/*
 * Holds the settings screen state and turns taps on settings rows into state changes or
 * navigation. onActionTextClicked routes each row key either to updateSettings, which merges only
 * the given fields into the current SettingsState, or to the Navigator inside a coroutine.
 * onPageClosed clears every page flag, the confirmation and the cookie text, keeping rows, content
 * flag and version text. logout is separate from the "logout" key, which only sets
 * actionToConfirm.
 */
package org.iu.learn.ui.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import usecase.UseCases
import analytics.AnalyticsTracker
import io.SettingsAction
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import navigation.NavigationCommand
import navigation.NavigationCommand.NavigationDestination
import navigation.Navigator
import settingsdata.SettingsRow
import settingsdata.SettingsState
import settingsdata.SettingsViewDataMapper
import core.BuildConfigWrapper
import core.DispatcherProvider
import common.ExceptionHandlerProvider
import common.ValueHolder
import tracking.TrackingSettingsMapper
import logging.ErrorLog
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val trackingSettingsMapper: TrackingSettingsMapper,
    private val settingsViewDataMapper: SettingsViewDataMapper,
    private val dispatcher: DispatcherProvider,
    private val navigation: Navigator,
    private val analyticsTracker: AnalyticsTracker,
    useCases: UseCases,
    buildConfigWrapper: BuildConfigWrapper,
    exceptionHandlerProvider: ExceptionHandlerProvider,
) : ViewModel() {
    private val userProfileUseCase = useCases.userProfileUseCase
    private val downloadsUseCase = useCases.downloadsUseCase
    private val analyticsUseCase = useCases.analytics()
    /**
     * Starts with content shown, rows from settingsViewDataMapper, no page open and nothing to
     * confirm; versionInfo is built once here, e.g. flavor "prod", versionName "2.1" and
     * versionCode 42 give "prod 2.1 - build 42", and updateSettings carries it over unchanged.
     */
    private val settingsStateMutable =
        MutableLiveData(
            SettingsState(
                showContent = true,
                settingsRowList = settingsViewDataMapper.map(),
                versionInfo = "${buildConfigWrapper.flavor} ${buildConfigWrapper.versionName} - build ${buildConfigWrapper.versionCode}",
                showImprint = false,
                showDataProtection = false,
                showLicenses = false,
                showWhatsNew = false,
                showCookies = false,
                actionToConfirm = null,
                cookiesText = null,
            ),
        )
    val settingsState: LiveData<SettingsState> = settingsStateMutable
    /**
     * Passed as context to every coroutine this class launches.
     */
    private val exceptionHandler = exceptionHandlerProvider.create(null)

    /**
     * Keys are matched exactly; any other key is only reported to ErrorLog and leaves the state
     * unchanged.
     */
    fun onActionTextClicked(key: String) {
        when (key) {
            "cookies" -> {
                // Launched because reading consent suspends; first() takes only the current
                // consent value, so later consent changes do not reopen anything.
                viewModelScope.launch(exceptionHandler) {
                    val consent = analyticsUseCase.consentFlow().first()
                    // With consent the cookie page opens; without it only cookiesText is set,
                    // wrapped in ValueHolder so updateSettings treats it as given.
                    if (consent.consent.consented) {
                        updateSettings(showCookies = true)
                    } else {
                        val cookieText = trackingSettingsMapper.createText()
                        updateSettings(cookiesText = ValueHolder(cookieText))
                    }
                }
            }

            "licenses" -> {
                updateSettings(showLicenses = true)
            }

            "imprint" -> {
                updateSettings(showImprint = true)
            }

            "dataprotection" -> {
                updateSettings(showDataProtection = true)
            }

            "whatsNew" -> {
                updateSettings(showWhatsNew = true)
            }

            "downloads" -> {
                // Navigation runs in a coroutine with the shared handler; the state is not touched
                // for this key.
                viewModelScope.launch(exceptionHandler) {
                    navigation.navigate(NavigationCommand(NavigationDestination.DOWNLOADS))
                }
            }

            "logout" -> {
                // Only asks the user to confirm. No sign-out happens in this method.
                updateSettings(
                    actionToConfirm =
                        ValueHolder(
                            SettingsAction(0),
                        ),
                )
            }

            "downloadSettings" -> {
                viewModelScope.launch(exceptionHandler) {
                    navigation.navigate(NavigationCommand(NavigationDestination.DOWNLOAD_SETTINGS))
                }
            }

            else -> {
                ErrorLog.report(key)
            }
        }
    }

    /** Closes the open page, the confirmation and the cookie text. */
    fun onPageClosed() {
        // copy keeps showContent, settingsRowList and versionInfo; if the LiveData holds no value
        // the result stays null.
        settingsStateMutable.value = settingsStateMutable.value?.copy(
            showImprint = false,
            showDataProtection = false,
            showLicenses = false,
            showWhatsNew = false,
            showCookies = false,
            actionToConfirm = null,
            cookiesText = null,
        )
    }

    /** Signs the user out and returns to the login, with nothing to go back to. */
    fun logout() {
        onPageClosed()
        // Navigation waits for signOut to return; if signOut throws, the handler receives the
        // failure and no navigation happens.
        viewModelScope.launch(exceptionHandler) {
            userProfileUseCase.signOut()
            navigation.navigate(NavigationCommand(NavigationDestination.LOGIN, clearBackStack = true))
        }
    }

    /**
     * A null argument keeps the old field. cookiesText and actionToConfirm come wrapped in
     * ValueHolder, so a wrapper means set the field to its value while null means keep it; e.g.
     * updateSettings(showLicenses = true) changes only showLicenses.
     */
    private fun updateSettings(
        showContent: Boolean? = null,
        showImprint: Boolean? = null,
        showDataProtection: Boolean? = null,
        showLicenses: Boolean? = null,
        showWhatsNew: Boolean? = null,
        showCookies: Boolean? = null,
        settingsRowList: List<SettingsRow>? = null,
        cookiesText: ValueHolder<String>? = null,
        actionToConfirm: ValueHolder<SettingsAction>? = null,
    ) {
        // Does nothing while the LiveData holds no value.
        settingsStateMutable.value?.let {
            settingsStateMutable.value =
                SettingsState(
                    showContent = showContent ?: it.showContent,
                    versionInfo = it.versionInfo,
                    settingsRowList = settingsRowList ?: it.settingsRowList,
                    showCookies = showCookies ?: it.showCookies,
                    showImprint = showImprint ?: it.showImprint,
                    showDataProtection = showDataProtection ?: it.showDataProtection,
                    showLicenses = showLicenses ?: it.showLicenses,
                    showWhatsNew = showWhatsNew ?: it.showWhatsNew,
                    cookiesText = if (cookiesText != null) cookiesText.value else it.cookiesText,
                    actionToConfirm = if (actionToConfirm != null) actionToConfirm.value else it.actionToConfirm,
                )
        }
    }
}
