/*
 * Shows saved or recent searches on a Compose screen backed by MySearchesViewModel. Searches load
 * once on first composition, two buttons switch the model's current segment, and the chosen list
 * is shown lazily. Tapping a row copies its criteria into the mysearches search stack and
 * navigates to results, while swiping a saved search toward the start removes it through the model
 * and reloads.
 */
package com.pelroza.androidapp.mysearches

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.pelroza.androidapp.NavRoutes
import com.pelroza.androidapp.SearchRepository
import com.pelroza.androidapp.ui.ListRow

/**
 * Header item shown above saved searches to hint at the swipe gesture.
 */
internal val MySearchSwipeDirectionContent: @Composable LazyItemScope.() -> Unit = {
    Text("Swipe left to delete",
        modifier = Modifier.padding(vertical = 10.dp),
        color = Color.Gray,
        fontSize = 13.sp
    )
}

/**
 * Red background with a right-aligned delete icon, revealed behind a saved-search row as it is
 * swiped.
 */
internal val MySearchDismissContent: @Composable (Boolean) -> Unit = {
    Box (modifier = Modifier
        .fillMaxSize()
        .background(Color.Red)
        .padding(horizontal = 20.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Delete",
            tint = Color.White
        )
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MySearchesScreen(nav: NavHostController) {
    val model: MySearchesViewModel = viewModel()
    // Keyed on Unit, so the reload runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.reloadMySearches() }
    val mySearches = model.mySearches

    // Sets the criteria on the mysearches stack before navigating to results for that same stack
    // name.
    fun run(search: MySearch) {
        SearchRepository.forStack("mysearches").query.setCriteria(search.criteria)
        nav.navigate(NavRoutes.SearchResults.fillArg("mysearches"))
    }

    @Composable
    fun SearchRow(search: MySearch) {
        // listOfNotNull drops a null notification string, so the detail line reads either short
        // title · date or short title · date · notification.
        val detail = listOfNotNull(search.shortTitle, search.formattedDate, search.notificationString)
        ListRow(search.title, detail.joinToString(" · ")) { run(search) }
    }

    Column(Modifier.padding(16.dp)) {
        Text("My searches", style = MaterialTheme.typography.h5)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("Saved", "Recent").forEach { segment ->
                val chosen = segment == model.currentSegment
                Button({ model.currentSegment = segment },
                    colors = ButtonDefaults.buttonColors(if (chosen) MaterialTheme.colors.primary else Color.LightGray)) {
                    Text(segment, color = if (chosen) Color.White else Color.Black)
                }
            }
        }
        // Shown only when a summary exists and its total is above zero.
        mySearches?.notificationSummary?.takeIf { it.total > 0 }?.let {
            Text("${it.listings} new listings for ${it.searches} saved searches")
        }
        // Until the model has loaded searches, the column ends with a loading text instead of the
        // list.
        if (mySearches == null) return@Column Text("Loading…")
        LazyColumn {
            if (model.currentSegment == "Saved") {
                item(content = MySearchSwipeDirectionContent)
                // Keying rows by id keeps each row's dismiss state attached to the right search
                // when the list changes after a removal.
                items(mySearches.savedSearches, key = { it.id }) { search ->
                    val state = rememberDismissState(confirmStateChange = {
                        if (it == DismissValue.DismissedToStart) {
                            // Only an end-to-start dismissal removes and reloads; returning false
                            // for any other value keeps the row in place.
                            model.removeSavedSearch(search.id)
                            model.reloadMySearches()
                        }
                        it == DismissValue.DismissedToStart
                    })
                    // Only the end-to-start direction is enabled, matching the swipe-left hint.
                    SwipeToDismiss(state, directions = setOf(DismissDirection.EndToStart),
                        background = { MySearchDismissContent(state.dismissDirection != null) }) {
                        // The white background hides the red dismiss layer until the row moves.
                        Column(Modifier.background(Color.White)) { SearchRow(search) }
                    }
                }
            } else {
                items(mySearches.recentSearches) { SearchRow(it) }
            }
        }
    }
}
