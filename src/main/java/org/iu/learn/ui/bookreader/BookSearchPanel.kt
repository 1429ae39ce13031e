/*
 * Searches the open book through SearchViewModel and lists its results. The typed query is kept
 * locally and sent only when the keyboard's search action fires. The state then supplies an
 * optional results title, a loading flag and groups of a header with cards, which a LazyColumn
 * draws as a heading followed by one card per result group. Tapping an entry inside a card passes
 * that entry's anchor id to onResultChosen; the panel does no navigation itself.
 */
package org.iu.learn.ui.bookreader

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import presentation.SearchState
import text.appString
import text.asString

/**
 * Search in the open book: the query goes to the book's page, and its results are listed by
 * lesson. Choosing one hands its anchor to [onResultChosen].
 */
@Composable
fun BookSearchPanel(onResultChosen: (String) -> Unit, modifier: Modifier = Modifier) {
    val viewModel: SearchViewModel = hiltViewModel()
    // Starts from an empty SearchState until the view model emits.
    val state by remember(viewModel) { viewModel.state.asFlow() }.collectAsState(SearchState())
    // Saveable, so the typed query survives configuration changes, but the results come only from
    // the view model.
    var query by rememberSaveable { mutableStateOf("") }
    Surface(modifier, elevation = 8.dp) {
        Column(Modifier.padding(16.dp)) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                label = { Text(appString(R.string.bookSearch_field_label)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.onSearch(query) }),
                modifier = Modifier.fillMaxWidth(),
            )
            state.resultsTitle?.let { Text(it.asString(), Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.subtitle1) }
            // Shown together with whatever results are already in the state; it does not hide
            // them.
            if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            LazyColumn {
                // Header keys and card keys share one LazyColumn key space, so a header id equal
                // to a card id, or a repeated id, breaks the list.
                state.searchResults.forEach { (header, cards) ->
                    item(key = header.id) {
                        // A header with no title still takes its keyed slot but draws nothing.
                        header.title?.let { Text(it.asString(), Modifier.padding(top = 8.dp), style = MaterialTheme.typography.h6) }
                    }
                    items(cards, key = { it.id }) { card ->
                        Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                            Column {
                                card.items.forEach { item ->
                                    Column(Modifier.fillMaxWidth().clickable { onResultChosen(item.anchorId) }.padding(12.dp)) {
                                        // The script index is optional; without it only the search
                                        // text shows.
                                        item.scriptIndex?.let { Text(it.asString(), style = MaterialTheme.typography.caption) }
                                        Text(item.searchText)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
