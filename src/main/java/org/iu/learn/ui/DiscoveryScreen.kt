/*
 * Renders DiscoveryViewModel's DiscoveryUiState as one scrolling column: a spinner, an error with
 * an optional retry, then the list items in order. An item is the search entry, the empty notice,
 * or a section of card rows. Sections expand and collapse locally, saved per section id. The
 * search entry and retry call back into the view model.
 */
package org.iu.learn.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import content.DiscoveryListItem
import content.ReadingCardItem
import discovery.DiscoveryViewDataMapper
import domain.CourseStatus
import kotlin.math.roundToInt
import model.ReadingState
import org.iu.learn.ui.discovery.DiscoveryViewModel
import text.appString
import text.asString

/**
 * The entry to the search, the reading list and the areas of competence with their books and the
 * user's progress; while loading a spinner, and when nothing could be loaded the reason (offline:
 * the list loads by itself once the device is back online; otherwise with a retry).
 */
@Composable
fun DiscoveryScreen(viewModel: DiscoveryViewModel = hiltViewModel()) {
    // The initial value is read straight from the LiveData, so the view model must have set a
    // state before this screen is composed.
    val state by remember(viewModel) { viewModel.uiStateLiveData.asFlow() }.collectAsState(viewModel.uiStateLiveData.value!!)
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        if (state.isLoading) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        state.errorMessageId?.let { messageId ->
            Text(appString(messageId))
            // Messages are compared by resource id: only the offline message comes without the
            // retry button.
            if (messageId != R.string.discovery_loadCourses_offlineMessage) {
                Button(onClick = viewModel::loadContent) { Text(appString(R.string.action_retry)) }
            }
        }
        val showEmpty = !state.isLoading && state.errorMessageId == null
        // Keying by id makes each item's remembered state, such as a section's expanded flag,
        // follow the item when the list changes order.
        state.content.items.forEach { item ->
            key(item.id) { ListItem(item, showEmpty, viewModel::onFilterClicked) }
        }
    }
}

/** The empty item says so only when the list is neither loading nor failed. */
@Composable
private fun ListItem(item: DiscoveryListItem, showEmpty: Boolean, onFilterClick: () -> Unit) {
    // The when covers each DiscoveryListItem subtype.
    when (item) {
        is DiscoveryListItem.FilterItem -> SearchEntry(item, onFilterClick)
        is DiscoveryListItem.EmptyItem -> if (showEmpty) Text(appString(R.string.discovery_empty))
        is DiscoveryListItem.SectionItem -> Section(item)
    }
}

@Composable
private fun SearchEntry(item: DiscoveryListItem.FilterItem, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick), elevation = 2.dp) {
        // An empty mode shows the search hint; otherwise the current mode's text is shown.
        Text(item.mode.ifEmpty { appString(R.string.discovery_search_hint) }, Modifier.padding(16.dp))
    }
}

/** The section's first row of cards, all rows when expanded. */
@Composable
private fun Section(section: DiscoveryListItem.SectionItem) {
    // The flag starts from the item's isExpanded and is then toggled locally. A later isExpanded
    // for the same id does not override it; a new id starts over.
    var isExpanded by rememberSaveable(section.id) { mutableStateOf(section.isExpanded) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(section.header.asString(), style = MaterialTheme.typography.h6)
        (if (isExpanded) section.items else section.items.take(1)).forEach { row ->
            key(row.key) {
                // Each card has weight 1, so the cards share the row equally; for example, three
                // cards take a third each.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    row.cards.forEach { card -> BookCard(card, Modifier.weight(1f)) }
                }
            }
        }
        // The button names what a tap will do: collapse while expanded, expand while collapsed.
        if (section.isExpandable) {
            TextButton(onClick = { isExpanded = !isExpanded }) {
                Text((if (isExpanded) section.collapseTitle else section.expandTitle).asString())
            }
        }
    }
}

@Composable
private fun BookCard(card: ReadingCardItem, modifier: Modifier) {
    // Compared by data-class equality with the mapper's placeholder. The weighted Spacer keeps the
    // real cards of a short row as wide as those of a full row; for example, one card and one
    // placeholder give the card half the width.
    if (card == DiscoveryViewDataMapper.placeholderCard) {
        Spacer(modifier)
        return
    }
    Card(modifier, elevation = 2.dp) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(card.id, style = MaterialTheme.typography.subtitle1)
            // An empty date is left out.
            if (card.date.isNotEmpty()) Text(card.date, style = MaterialTheme.typography.caption)
            if (card.state == ReadingState.SAVED) Text(appString(R.string.discovery_readingList_saved), style = MaterialTheme.typography.caption)
            // LinearProgressIndicator takes 0 to 1, so courseProgress is a fraction. For
            // in-progress courses the percentage is rounded: 0.456 × 100 = 45.6 gives 46, and a
            // null progress gives 0. The bar appears only when progress is non-null.
            if (card.displayProgress) {
                card.courseProgress?.let { LinearProgressIndicator(it.toFloat(), Modifier.fillMaxWidth()) }
                val progress = when (card.courseProgressState) {
                    CourseStatus.NOT_STARTED -> appString(R.string.discovery_progress_notStarted)
                    CourseStatus.IN_PROGRESS -> appString(R.string.home_course_progress, ((card.courseProgress ?: 0.0) * 100).roundToInt())
                    CourseStatus.COMPLETED -> appString(R.string.discovery_progress_completed)
                }
                Text(progress, style = MaterialTheme.typography.caption)
            }
        }
    }
}
