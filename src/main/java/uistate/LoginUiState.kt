package uistate

import io.DialogState

/** The login screen: the agreements come first, then the sign-in content; [showWeb] shows the terms. */
data class LoginUiState(
    val showWeb: Boolean = false,
    val showContent: Boolean = false,
    val isLoading: Boolean = false,
    val dialog: DialogState? = null,
    val showTrackingAgreement: Boolean = true,
    val showPersonalizationAgreementDialog: Boolean = false,
)
