/*
 * Shows the settings list from SettingsViewModel's settingsState LiveData, and swaps it for a
 * full-screen page when a flag asks for one. The order of priority is: a backend HTML page in a
 * WebView, then the terms screen for cookies, then the list of rows with the version below. The
 * logout confirmation and the cookies text appear as dialogs over the list. Every close, cancel
 * and dismiss goes through onPageClosed, which leaves it to the view model to reset whichever flag
 * is set.
 */
package org.iu.learn.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import org.iu.learn.ui.settings.SettingsViewModel
import text.appString
import text.asString

/** The settings rows and the version; a row opens its page, and logging out asks first. */
@Composable
fun SettingsScreen(viewModel: SettingsViewModel = hiltViewModel()) {
    // Starts from the LiveData's current value, which may be null; in that case the early return
    // draws nothing until a value arrives.
    val state by remember(viewModel) { viewModel.settingsState.asFlow() }.collectAsState(viewModel.settingsState.value)
    val settings = state ?: return
    // The when picks the first true flag, so if showImprint and showLicenses are both set, imprint
    // is shown.
    val page = when {
        settings.showImprint -> "imprint"
        settings.showDataProtection -> "dataprotection"
        settings.showLicenses -> "licenses"
        settings.showWhatsNew -> "whatsnew"
        else -> null
    }
    if (page != null) {
        // The relative path is added to the backend base URL, for example giving
        // pages/imprint.html under that base.
        SettingsPage("pages/$page.html", onClose = viewModel::onPageClosed)
        return
    }
    if (settings.showCookies) {
        // TermsScreen offers only a close button, so this handler sends the back key to the same
        // close.
        BackHandler(onBack = viewModel::onPageClosed)
        TermsScreen(onClose = viewModel::onPageClosed)
        return
    }
    if (settings.showContent) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            settings.settingsRowList.forEach { row ->
                Text(
                    row.title.asString(),
                    Modifier.fillMaxWidth().clickable { viewModel.onActionTextClicked(row.key) }.padding(16.dp),
                )
                Divider()
            }
            Text(settings.versionInfo, Modifier.padding(16.dp), style = MaterialTheme.typography.caption)
        }
    }
    // Code 0 is the only action: logging out, which the user confirms first.
    settings.actionToConfirm?.takeIf { it.code == 0 }?.let {
        // Only Logout calls logout; Cancel and tapping outside both go to onPageClosed.
        AlertDialog(
            onDismissRequest = viewModel::onPageClosed,
            title = { Text(appString(R.string.settings_logout_title)) },
            text = { Text(appString(R.string.settings_logout_text)) },
            confirmButton = { TextButton(onClick = viewModel::logout) { Text(appString(R.string.settings_logout)) } },
            dismissButton = { TextButton(onClick = viewModel::onPageClosed) { Text(appString(R.string.action_cancel)) } },
        )
    }
    // The cookies text is shown in its own dialog, checked separately from the logout dialog.
    settings.cookiesText?.let { text ->
        AlertDialog(
            onDismissRequest = viewModel::onPageClosed,
            title = { Text(appString(R.string.settings_cookies)) },
            text = { Text(text) },
            confirmButton = { TextButton(onClick = viewModel::onPageClosed) { Text(appString(R.string.action_ok)) } },
        )
    }
}

/** A page of the backend, over the settings until closed. */
@Composable
private fun SettingsPage(path: String, onClose: () -> Unit) {
    // Back and the Close button run the same onClose.
    val context = LocalContext.current
    BackHandler(onBack = onClose)
    Column(Modifier.fillMaxSize()) {
        TextButton(onClick = onClose) { Text(appString(R.string.action_close)) }
        AndroidView(
            factory = {
                WebView(it).apply {
                    // Setting a WebViewClient keeps link navigation inside this WebView instead of
                    // handing it to another app.
                    webViewClient = WebViewClient()
                    loadUrl(context.getString(R.string.backend_base_url) + path)
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
