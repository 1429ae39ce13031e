/*
 * Fills the screen with the primary colour and centres the app name over a loading line. It reads
 * no state; calling hiltViewModel is what creates SplashScreenViewModel for this destination.
 */
package org.iu.learn.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import text.appString
import androidx.hilt.navigation.compose.hiltViewModel
import com.sydero.R
import org.iu.learn.ui.splashscreen.SplashScreenViewModel

/** Shown at start while the view model decides between login and home. */
@Composable
fun SplashScreen(viewModel: SplashScreenViewModel = hiltViewModel()) {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colors.primary) {
        // Material's Surface passes its full size down as the minimum size, so the column fills
        // the screen and Arrangement.Center centres both lines vertically.
        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(appString(R.string.app_name), style = MaterialTheme.typography.h4)
            Text(appString(R.string.splash_loading))
        }
    }
}
