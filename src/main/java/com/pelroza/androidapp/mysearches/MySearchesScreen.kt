package com.pelroza.androidapp.mysearches

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val MySearchSwipeDirectionContent: @Composable LazyItemScope.() -> Unit = {
    Text("Swipe left to delete",
        modifier = Modifier.padding(vertical = 10.dp),
        color = Color.Gray,
        fontSize = 13.sp
    )
}

/**
 * Shown behind an item while it is swiped. The Boolean argument is not used.
 */
internal val MySearchDismissContent: @Composable (Boolean) -> Unit = {
    Box (modifier = Modifier
        .fillMaxSize()
        .background(Color.Red)
        .padding(horizontal = 20.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        // Aligned to the end because swiping left uncovers the right side.
        Icon(
            Icons.Default.Delete,
            contentDescription = "Delete",
            tint = Color.White
        )
    }
}
