package org.iu.learn.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import org.iu.learn.ui.downloads.DownloadSettingsViewModel
import settings.SettingsItem
import text.appString
import text.asString

/** The download settings, each a switch that is stored as soon as it changes. */
@Composable
fun DownloadSettingsScreen(viewModel: DownloadSettingsViewModel = hiltViewModel()) {
    val state by remember(viewModel) { viewModel.uiState.asFlow() }.collectAsState(viewModel.uiState.value)
    Column(Modifier.fillMaxSize()) {
        Text(appString(R.string.settings_downloadSettings), Modifier.padding(16.dp), style = MaterialTheme.typography.h6)
        if (state?.isLoading == true) CircularProgressIndicator(Modifier.padding(16.dp))
        state?.items?.forEach { item ->
            when (item) {
                is SettingsItem.Switch -> Row(
                    Modifier.fillMaxWidth()
                        .toggleable(item.checked, role = Role.Switch) { viewModel.onSwitchChanged(item.key, it) }
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(item.title.asString())
                        Text(item.subtitle.asString(), style = MaterialTheme.typography.caption)
                    }
                    Switch(checked = item.checked, onCheckedChange = null)
                }
            }
        }
    }
}
