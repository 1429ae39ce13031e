/*
 * Shows one reader overlay full screen with a micro app drawn by FullScreenDetailViewModel. The
 * micro app's LoadFullscreen request is answered with the overlay's content and asset base path. A
 * spinner follows the view model's loading state, which is set to true whenever a new overlay
 * arrives. Close and Back both call onClose.
 */
package org.iu.learn.ui.bookreader.fullscreenDetail

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.sydero.R
import model.MicroAppId
import org.iu.learn.ui.microapp.MicroAppView
import readerui.ReaderOverlay
import text.appString

/** What the renderer's page asks for to get the table or figure it shows. */
private const val LOAD_FULLSCREEN = "LoadFullscreen"

/**
 * A table or figure of the book full screen over the reader, drawn by the reader's renderer (a
 * micro app); Close and Back close it.
 */
@Composable
fun FullScreenDetail(detail: ReaderOverlay, onClose: () -> Unit) {
    val viewModel: FullScreenDetailViewModel = hiltViewModel()
    // Nullable; only true shows the spinner.
    val isLoading by viewModel.loadingState.collectAsState()
    // Back closes the overlay instead of leaving the screen.
    BackHandler(onBack = onClose)
    Surface(Modifier.fillMaxSize()) {
        Box(Modifier.fillMaxSize()) {
            // Another detail gets a page of its own.
            key(detail) {
                // Inside key(detail), so loading is set again for every new overlay, not just the
                // first one.
                LaunchedEffect(Unit) { viewModel.loadingState.value = true }
                // Requests with any other command are ignored here.
                MicroAppView(viewModel.delegate, viewModel, MicroAppId.READER) { request ->
                    if (request.command == LOAD_FULLSCREEN) viewModel.showDetail(request, detail.content, detail.assetBasePath)
                }
            }
            // Drawn after the micro app so it stays on top of it.
            TextButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd)) { Text(appString(R.string.action_close)) }
            if (isLoading == true) CircularProgressIndicator(Modifier.align(Alignment.Center))
        }
    }
}
