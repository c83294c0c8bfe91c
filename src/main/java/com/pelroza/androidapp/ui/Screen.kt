/*
 * Provides the building blocks every plain screen is made of: a titled scrolling column,
 * full-width buttons and tappable list rows. Loaded wraps a suspend call and shows a loading text,
 * a failure text or the loaded content.
 */
package com.pelroza.androidapp.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A titled, scrolling column: the frame of every plain screen. */
@Composable
fun Screen(title: String, content: @Composable ColumnScope.() -> Unit) {
    // verticalScroll comes before padding, so the padding scrolls with the content instead of
    // framing the viewport.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, style = MaterialTheme.typography.h5)
        content()
    }
}

@Composable
fun LinkButton(text: String, onClick: () -> Unit) {
    Button(onClick, Modifier.fillMaxWidth()) { Text(text) }
}

/** A tappable row of a list, with an optional second line. */
@Composable
fun ListRow(text: String, detail: String? = null, onClick: () -> Unit) {
    // clickable comes before padding, so the vertical padding is part of the touch target.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp)) {
        Text(text, style = MaterialTheme.typography.subtitle1)
        detail?.let { Text(it, color = Color.Gray) }
    }
    // The divider is drawn after the Column, so every row is followed by one, the last row
    // included.
    Divider()
}

/** Shows [content] with what [load] fetched for [key], or why it couldn't. */
@Composable
fun <T> Loaded(key: Any?, load: suspend () -> T, content: @Composable (T) -> Unit) {
    // produceState starts at null and runs load again whenever key changes. runCatching keeps a
    // thrown error as a failure instead of letting it escape the composition.
    val result = produceState<Result<T>?>(null, key) { value = runCatching { load() } }.value
    when {
        result == null -> Text("Loading…")
        result.isFailure -> Text("Couldn't reach the server.")
        else -> content(result.getOrThrow())
    }
}
