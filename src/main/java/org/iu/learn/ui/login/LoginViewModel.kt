package org.iu.learn.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import common.CommandDelegate
import common.CommandStateProvider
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
    delegate: CommandDelegate,
    useCases: UseCases,
    exceptionHandlerProvider: ExceptionHandlerProvider
) : ViewModel(),
    CommandStateProvider<String> by delegate {

    private val userUseCase = useCases.userProfile()

    private val sessionUseCase = useCases.session()

    private val uiState = MutableLiveData(LoginUiState())

    private val exceptionHandler = exceptionHandlerProvider.provide(null)

    val publicUiState: MutableLiveData<LoginUiState> = uiState

    fun updateUiState(
        isLoading: Boolean? = null,
        dialog: ValueHolder<*>? = null,
        showContent: Boolean? = null,
        showTrackingAgreement: Boolean? = null,
        showPersonalizationAgreementDialog: Boolean? = null,
        screen: Boolean? = null
    ) {
        val currentComponentViewState = uiState.value ?: return
        uiState.value = currentComponentViewState.copy(
            showWeb = screen ?: currentComponentViewState.showWeb,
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
}
