/*
 * Holds the login screen's state as LiveData and runs sign-in. Screen state lives in one immutable
 * LoginUiState that updateUiState replaces with a copy, so every change goes through that method.
 * signIn sets the loading flag and signs in on viewModelScope. It then either navigates or sets an
 * error dialog, and clears loading in every case. Every CommandSource call is forwarded to the
 * injected web command queue.
 */
package org.iu.learn.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydero.R
import common.TitleText
import kotlinx.coroutines.launch
import navigation.NavigationCommand
import navigation.NavigationCommand.NavigationDestination
import navigation.NavigationCommand.NavigationParams

import common.WebCommandQueue
import common.CommandSource
import common.ExceptionHandlerProvider
import common.ValueHolder

import dagger.hilt.android.lifecycle.HiltViewModel

import io.DialogState

import javax.inject.Inject

import navigation.Navigator

import tracking.TrackingSettingsMapper

import uistate.LoginUiState

import usecase.UseCases

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val navigation: Navigator,
    private val trackingSettingsMapper: TrackingSettingsMapper,
    delegate: WebCommandQueue,
    useCases: UseCases,
    exceptionHandlerProvider: ExceptionHandlerProvider
) : ViewModel(),
    CommandSource<String> by delegate {

    private val userUseCase = useCases.userProfileUseCase

    private val sessionUseCase = useCases.sessionUseCase

    private val uiState = MutableLiveData(LoginUiState())

    private val exceptionHandler = exceptionHandlerProvider.create(null)

    /**
     * This is the same object as uiState, not a read-only view, so a write through it changes the
     * screen state directly.
     */
    val publicUiState: MutableLiveData<LoginUiState> = uiState

    /**
     * Each null argument keeps the current value, so a caller passes only what changes. For
     * example, updateUiState(isLoading = true) flips the flag and keeps showWeb, dialog and the
     * rest. The dialog holder's content is cast to DialogState, so a holder of any other type
     * throws.
     */
    fun updateUiState(
        isLoading: Boolean? = null,
        dialog: ValueHolder<*>? = null,
        showContent: Boolean? = null,
        showTrackingAgreement: Boolean? = null,
        showPersonalizationAgreementDialog: Boolean? = null,
        showWeb: Boolean? = null
    ) {
        // With no current state there is nothing to copy, so the call does nothing at all.
        val currentComponentViewState = uiState.value ?: return
        uiState.value = currentComponentViewState.copy(
            showWeb = showWeb ?: currentComponentViewState.showWeb,
            showContent = showContent ?: currentComponentViewState.showContent,
            isLoading = isLoading ?: currentComponentViewState.isLoading,
            // A given holder replaces the dialog, even when it holds null
            dialog = (if (dialog != null) dialog.value else currentComponentViewState.dialog) as DialogState?,
            showTrackingAgreement = showTrackingAgreement
                ?: currentComponentViewState.showTrackingAgreement,
            showPersonalizationAgreementDialog = showPersonalizationAgreementDialog
                ?: currentComponentViewState.showPersonalizationAgreementDialog
        )
    }

    private val analyticsUseCase = useCases.analytics()

    fun setTrackingConsent(consented: Boolean) {
        analyticsUseCase.setConsent(consented)
    }

    /** Signs in; on success the app goes home with login popped, a failure shows its error and stays here. */
    fun signIn(userName: String) {
        updateUiState(isLoading = true)
        viewModelScope.launch(exceptionHandler) {
            try {
                userUseCase.signIn(userName)
                navigation.navigate(
                    NavigationCommand(
                        NavigationDestination.HOME,
                        popUpTo = NavigationParams(NavigationDestination.LOGIN, inclusive = true),
                    )
                )
            } catch (e: Exception) {
                // A null exception message becomes an empty string argument for the failure text.
                val error = DialogState(TitleText(R.string.login_failed_title), TitleText(R.string.login_failed_text, listOf(e.message.orEmpty())))
                updateUiState(dialog = ValueHolder(error))
            } finally {
                updateUiState(isLoading = false)
            }
        }
    }
}
