/*
 * A debug screen with a single clickable row that hands the tap to
 * DebugModeViewModel.onDesignComponentsClicked.
 */
package org.iu.learn.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.sydero.R
import org.iu.learn.ui.debug.DebugModeViewModel
import text.appString

/** The debug build's tools: the overview of the design components. */
@Composable
fun DebugScreen(viewModel: DebugModeViewModel = hiltViewModel()) {
    Column(Modifier.fillMaxSize()) {
        // clickable comes before padding, so the whole padded row is the touch target, not just
        // the text.
        Text(
            appString(R.string.debug_designComponents),
            Modifier.fillMaxWidth().clickable(onClick = viewModel::onDesignComponentsClicked).padding(16.dp),
        )
    }
}
