/*
 * Draws a feedback card from two streams: the view model's form state and the use case's send
 * state. Rating, topic flags and text go to the view model through updateState and come back as
 * state, while the contact-me choice stays local to the form. Send passes the rating, the mapper's
 * text for the whole state and the consent. The send state then replaces the form with a spinner,
 * a confirmation or a retry button.
 */
package org.iu.learn.ui.home

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import domain.ThumbsRating
import text.appString
import usecase.UserFeedbackUseCase.SendState
import viewdata.UserFeedbackViewData

/**
 * The backend's thumbs-rating question; once rated, topics, a text and the consent to be contacted
 * can be added before sending. A failed send can be sent again. Nothing shows while there is no question.
 */
@Composable
fun UserFeedbackCard(viewModel: UserFeedbackViewModel = hiltViewModel()) {
    // Starts from a default UserFeedbackViewData until the LiveData emits. The flow is remembered
    // per view model.
    val state by remember(viewModel) { viewModel.state.asFlow() }.collectAsState(UserFeedbackViewData())
    val sendState by viewModel.userFeedbackUseCase.sendState.collectAsState()
    // Without a question, the card returns before drawing anything.
    val question = state.question ?: return
    Card(Modifier.fillMaxWidth(), elevation = 2.dp) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            state.title?.let { Text(it, style = MaterialTheme.typography.h6) }
            Text(question)
            // A null send state means nothing has been sent, and only then is the form shown.
            when (sendState) {
                null -> FeedbackForm(state, viewModel)
                SendState.SENDING -> CircularProgressIndicator()
                SendState.SENT -> Text(appString(R.string.feedback_sent))
                SendState.FAILED -> {
                    Text(appString(R.string.feedback_failed))
                    // The retry passes nothing, so it relies on what the view model kept of the
                    // last send.
                    Button(onClick = viewModel::resendFeedback) { Text(appString(R.string.feedback_send_again)) }
                }
            }
        }
    }
}

@Composable
private fun FeedbackForm(state: UserFeedbackViewData, viewModel: UserFeedbackViewModel) {
    // Saved across configuration changes, but never given to the view model until Send is tapped.
    var contactMe by rememberSaveable { mutableStateOf(false) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Rating(state.rating, ThumbsRating.THUMBS_UP, R.string.feedback_thumbs_up, viewModel, Modifier.weight(1f))
        Rating(state.rating, ThumbsRating.THUMBS_NEUTRAL, R.string.feedback_thumbs_neutral, viewModel, Modifier.weight(1f))
        Rating(state.rating, ThumbsRating.THUMBS_DOWN, R.string.feedback_thumbs_down, viewModel, Modifier.weight(1f))
    }
    // Until a rating is chosen, only the three rating buttons show. Topics, text, consent and Send
    // appear once one is picked.
    val rating = state.rating ?: return
    // Each checkbox writes its own flag, and it shows checked only after the view model's state
    // comes back.
    Option(state.optionE, R.string.feedback_option_ease_of_use) { viewModel.updateState(optionE = it) }
    Option(state.optionD, R.string.feedback_option_design) { viewModel.updateState(optionD = it) }
    Option(state.optionF, R.string.feedback_option_features) { viewModel.updateState(optionF = it) }
    Option(state.optionG, R.string.feedback_option_general) { viewModel.updateState(optionG = it) }
    OutlinedTextField(
        value = state.currentFeedbackText.orEmpty(),
        onValueChange = { viewModel.updateState(currentFeedbackText = it) },
        label = { Text(appString(R.string.feedback_text_hint)) },
        modifier = Modifier.fillMaxWidth(),
    )
    Option(contactMe, R.string.feedback_contact_me) { contactMe = it }
    // The rating, state and consent are those of the latest composition when tapped. The text
    // comes from the mapper over the whole state, not just the typed field.
    Button(onClick = { viewModel.sendFeedback(rating, viewModel.userFeedbackViewDataMapper.feedbackText(state), contactMe) }) {
        Text(appString(R.string.feedback_send))
    }
}

/**
 * Narrower than the default button padding, so three equal-width labels fit in one row.
 */
private val RatingPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)

/**
 * The chosen rating is a filled button whose click does nothing. The others are outlined and
 * choose their rating.
 */
@Composable
private fun Rating(selected: ThumbsRating?, rating: ThumbsRating, @StringRes label: Int, viewModel: UserFeedbackViewModel, modifier: Modifier) {
    if (selected == rating) {
        Button(onClick = {}, modifier, contentPadding = RatingPadding) { Text(appString(label), textAlign = TextAlign.Center) }
    } else {
        OutlinedButton(onClick = { viewModel.updateState(rating = rating) }, modifier, contentPadding = RatingPadding) { Text(appString(label), textAlign = TextAlign.Center) }
    }
}

/**
 * The row carries the toggle and the Checkbox has no handler, so a tap anywhere in the row, the
 * box included, toggles once.
 */
@Composable
private fun Option(checked: Boolean, @StringRes label: Int, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = null)
        Text(appString(label))
    }
}
