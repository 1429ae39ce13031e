/*
 * Draws a scrolling catalogue of the app's design pieces from the current MaterialTheme: colour
 * swatches with their names, one line per text style, the common controls and a button that opens
 * a sample dialog. Only two pieces of state live here, both in remember: the text typed into the
 * field and the most recent dialog event. The dialog is drawn after the Surface, outside the
 * scrolling column, so it is not part of the scrolled content. The buttons and the progress
 * indicator are shown only for their look and trigger nothing in the app.
 */
package org.iu.learn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sydero.R
import command.UserCommand
import command.UserCommandDialog
import common.Event
import common.TitleText
import text.appString

/** The app's design components as the other screens use them: the theme's colours and text styles, the controls, the dialog. */
@Composable
fun ExampleScreen() {
    // Null means no dialog. Each press stores a new Event, and the dialog is drawn from whichever
    // event is stored.
    var dialog by remember { mutableStateOf<Event<UserCommand>?>(null) }
    // The field shows only what this state holds, so onValueChange must write it back or typing
    // would have no effect.
    var text by remember { mutableStateOf("") }
    val colors = MaterialTheme.colors
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(appString(R.string.example_title), style = MaterialTheme.typography.h4)

            Text(appString(R.string.example_colors), style = MaterialTheme.typography.h6)
            // Each pair links a label resource to a theme colour and is unpacked into (name,
            // color) in the lambda.
            listOf(
                R.string.example_color_primary to colors.primary,
                R.string.example_color_secondary to colors.secondary,
                R.string.example_color_background to colors.background,
                R.string.example_color_surface to colors.surface,
                R.string.example_color_error to colors.error,
            ).forEach { (name, color) ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The gray border outlines each swatch, so a colour that matches the surface,
                    // such as background or surface, still shows its edges.
                    Box(Modifier.size(32.dp).background(color).border(1.dp, Color.Gray))
                    Text(appString(name))
                }
            }

            Text(appString(R.string.example_typography), style = MaterialTheme.typography.h6)
            Text(appString(R.string.example_text_headline), style = MaterialTheme.typography.h5)
            Text(appString(R.string.example_text_title), style = MaterialTheme.typography.subtitle1)
            Text(appString(R.string.example_text_body), style = MaterialTheme.typography.body1)
            Text(appString(R.string.example_text_caption), style = MaterialTheme.typography.caption)

            Text(appString(R.string.example_controls), style = MaterialTheme.typography.h6)
            Button(onClick = {}) { Text(appString(R.string.example_button)) }
            TextButton(onClick = {}) { Text(appString(R.string.example_text_button)) }
            OutlinedTextField(value = text, onValueChange = { text = it }, label = { Text(appString(R.string.example_text_field)) }, singleLine = true)
            // No progress value is given, so the indicator is the indeterminate, endlessly
            // spinning kind.
            CircularProgressIndicator()

            // The id goes up by one from the previous event, starting at 1 when none exists. Every
            // press therefore yields an Event with a new id: 1, then 2, and so on.
            Button(onClick = {
                val sample = UserCommand.Dialog(TitleText(R.string.example_dialog_title), TitleText(R.string.example_dialog_text))
                dialog = Event((dialog?.id ?: 0) + 1, sample)
            }) { Text(appString(R.string.example_dialog_show)) }
        }
    }
    // The cast always holds, because the only value this screen ever stores is an Event wrapping a
    // UserCommand.Dialog.
    dialog?.let { event -> UserCommandDialog(event.content as UserCommand.Dialog, event) }
}
