/*
 * Runs the sign-in flow from LoginViewModel's publicUiState LiveData. When the terms are open,
 * they replace the whole screen. Otherwise a tracking-consent dialog comes first, then a
 * personalization dialog, and only after it does the sign-in form appear. Each step writes its
 * next state through updateUiState, and the screen redraws from the state it receives. An error
 * dialog from state.dialog can appear on top of any of these.
 */
package org.iu.learn.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.asFlow
import text.appString
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.sydero.R
import common.ValueHolder
import org.iu.learn.ui.login.LoginViewModel
import text.asString
import uistate.LoginUiState

/** The agreements, then sign-in; the terms open over it as web content. */
@Composable
fun LoginScreen(viewModel: LoginViewModel = hiltViewModel()) {
    // A default LoginUiState stands in until the first emission, so state is never null.
    val state by remember(viewModel) { viewModel.publicUiState.asFlow() }.collectAsState(LoginUiState())
    // Returning early keeps the form and every dialog out of the composition while the terms are
    // shown.
    if (state.showWeb) {
        TermsScreen(onClose = { viewModel.updateUiState(showWeb = false) })
        return
    }
    Surface(Modifier.fillMaxSize()) {
        // The form stays hidden until the personalization dialog's Continue sets showContent.
        if (state.showContent) SignInContent(state, viewModel)
    }
    // The else-if allows only one agreement dialog at a time, with tracking first. The empty
    // onDismissRequest means tapping outside does not dismiss it, so the user must press a button.
    if (state.showTrackingAgreement) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text(appString(R.string.login_tracking_title)) },
            text = { Text(appString(R.string.login_tracking_text)) },
            confirmButton = { TextButton(onClick = { agreeToTracking(viewModel, true) }) { Text(appString(R.string.action_accept)) } },
            dismissButton = { TextButton(onClick = { agreeToTracking(viewModel, false) }) { Text(appString(R.string.action_decline)) } },
        )
    } else if (state.showPersonalizationAgreementDialog) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text(appString(R.string.login_personalization_title)) },
            text = { Text(appString(R.string.login_personalization_text)) },
            confirmButton = {
                TextButton(onClick = { viewModel.updateUiState(showPersonalizationAgreementDialog = false, showContent = true) }) {
                    Text(appString(R.string.action_continue))
                }
            },
        )
    }
    // This dialog is checked separately from the agreement dialogs, so it can stack on top of one.
    // Dismissing it and pressing OK both clear it the same way.
    state.dialog?.let { dialog ->
        AlertDialog(
            onDismissRequest = { viewModel.updateUiState(dialog = ValueHolder(null)) },
            title = { Text(dialog.title.asString()) },
            text = { Text(dialog.message.asString()) },
            confirmButton = { TextButton(onClick = { viewModel.updateUiState(dialog = ValueHolder(null)) }) { Text(appString(R.string.action_ok)) } },
        )
    }
}

/**
 * Saves the choice, whether accepted or declined, before moving on to the personalization dialog,
 * so both answers lead to the same next step.
 */
private fun agreeToTracking(viewModel: LoginViewModel, consented: Boolean) {
    viewModel.setTrackingConsent(consented)
    viewModel.updateUiState(showTrackingAgreement = false, showPersonalizationAgreementDialog = true)
}

@Composable
private fun SignInContent(state: LoginUiState, viewModel: LoginViewModel) {
    // The typed name lives only while SignInContent is composed. Opening the terms or hiding the
    // content removes it from composition, and the field is then empty again.
    var userName by remember { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(appString(R.string.login_title), style = MaterialTheme.typography.h5)
        OutlinedTextField(value = userName, onValueChange = { userName = it }, label = { Text(appString(R.string.login_username)) }, singleLine = true)
        // While loading, the button is replaced by the spinner, so sign-in cannot be started again
        // until loading ends.
        if (state.isLoading) {
            CircularProgressIndicator()
        } else {
            // The name is passed exactly as typed, with no trimming or check for empty input.
            Button(onClick = { viewModel.signIn(userName) }) { Text(appString(R.string.login_signIn)) }
        }
        TextButton(onClick = { viewModel.updateUiState(showWeb = true) }) { Text(appString(R.string.login_terms)) }
    }
}
