/*
 * Draws the reader's font controls from FontSettingsState and forwards every change to
 * FontSettingsViewModel. Size buttons come from FONT_SIZES and are enabled by comparing their
 * label text with the state's fontSize string. The two toggles use SettingSwitch, where the whole
 * row is the clickable control.
 */
package org.iu.learn.ui.bookreader

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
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
import presentation.FontSettingsState
import text.appString

/** The sizes the reader offers, in percent of the book's own. */
private val FONT_SIZES = listOf(80, 100, 120, 150, 200)

/** The reader's font settings: the font size (the current one can't be chosen again), OpenDyslexic and bionic reading. */
@Composable
fun FontSettingsPanel(modifier: Modifier = Modifier) {
    val viewModel: FontSettingsViewModel = hiltViewModel()
    // Starts from a default FontSettingsState until the view model emits.
    val state by remember(viewModel) { viewModel.state.asFlow() }.collectAsState(FontSettingsState())
    Surface(modifier, elevation = 8.dp) {
        Column(Modifier.padding(16.dp)) {
            Text(appString(R.string.fontSettings_fontSize))
            Row {
                FONT_SIZES.forEach { size ->
                    val label = "$size %"
                    // The comparison is by string, so state.fontSize must have exactly this form,
                    // such as "150 %", for the current size to be disabled; a value in any other
                    // form leaves every button enabled.
                    TextButton(onClick = { viewModel.updateFontSize(size) }, enabled = label != state.fontSize) { Text(label) }
                }
            }
            SettingSwitch(appString(R.string.fontSettings_openDyslexic), state.openDyslexic, viewModel::updateOpenDyslexic)
            SettingSwitch(appString(R.string.fontSettings_bionicReading), state.bionicReading, viewModel::updateBionicReading)
        }
    }
}

@Composable
private fun SettingSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The row carries the toggle and its switch role, so tapping anywhere on it calls onChange
    // with the negated value.
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f))
        // With no handler of its own the Switch only mirrors checked, which avoids a second touch
        // target inside the row.
        Switch(checked = checked, onCheckedChange = null)
    }
}
