/*
 * Shows one line of text per queued download command in a raised panel pinned to the bottom edge.
 */
package sheet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import download.DownloadCommandViewData

/** The queued audio downloads, at the bottom of the screen. */
@Composable
fun BottomSheet(commands: List<DownloadCommandViewData>, onDismiss: () -> Unit) {
    // The box fills the screen only so that the surface can sit at its bottom centre.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        Surface(Modifier.fillMaxWidth(), elevation = 8.dp) {
            Column(Modifier.padding(16.dp)) {
                // Each line reads episode id, slash, cycle id, colon, then the action, in list
                // order.
                commands.forEach { Text("${it.episodeId} / ${it.cycleId}: ${it.action}") }
            }
        }
    }
}
