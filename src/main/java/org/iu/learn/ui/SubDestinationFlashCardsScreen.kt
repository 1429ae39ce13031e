/*
 * Loads the same flashcards micro app under FLASHCARDS with the same view model type, adding the
 * query "?destination=sub" so the app opens at its sub-destination.
 */
package org.iu.learn.ui

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import org.iu.learn.ui.flashcards.FlashcardsViewModel
import org.iu.learn.ui.microapp.MicroAppView

/** The flashcards micro app full screen, told by its start page's query that it shows its sub-destination. */
@Composable
fun SubDestinationFlashCardsScreen(mainViewModel: MainViewModel, viewModel: FlashcardsViewModel = hiltViewModel()) {
    MicroAppView(viewModel.delegate, viewModel, FLASHCARDS, query = "?destination=sub")
}
