/*
 * Shows the flashcards micro app by passing the view model and its delegate to MicroAppView under
 * FLASHCARDS, the same id the sub-destination screen uses.
 */
package org.iu.learn.ui

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import model.MicroAppId
import org.iu.learn.ui.flashcards.FlashcardsViewModel
import org.iu.learn.ui.microapp.MicroAppView

/** The flashcards micro app. */
internal val FLASHCARDS = MicroAppId("flashcards")

/** The flashcards micro app's start; it may ask for its sub-destination. */
@Composable
fun FlashCardsScreen(mainViewModel: MainViewModel, viewModel: FlashcardsViewModel = hiltViewModel()) {
    MicroAppView(viewModel.delegate, viewModel, FLASHCARDS)
}
