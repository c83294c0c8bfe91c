/*
 * Draws a five-star rating as two stacked rows of star icons: light grey stars underneath and
 * starColor stars on top, clipped to the rated share of the row width so a partial star can show.
 */
package com.pelroza.androidapp.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceIn

@Composable
fun DealerRatingDisplay(
    rating : Float,
    starWidth : Dp = 20.dp,
    starColor : Color = Color.Black

) {

    // Treats rating as a percentage clamped to 0..100; for example 70 gives progress 0.7, so the
    // top row is cut at 70% of its width, three and a half stars.
    val progress = rating.coerceIn(0f,100f) / 100f

    // Clips the overlay row to the rated fraction of its width
    val clippedShape = GenericShape { size, _ ->
        val width = size.width * progress

        // The path starts at the origin, so these steps trace a rectangle from the left edge to
        // width over the full height.
        this.lineTo(width,0f)
        this.lineTo(width,size.height)
        this.lineTo(0f,size.height)
        this.close()

    }

    Box {
        Row {

            repeat(5) {
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = "Star",
                    modifier = Modifier.width(starWidth),
                    tint = Color.LightGray
                )

            }


        }

        // Declared after the grey row, so the Box draws it on top.
        Row(modifier = Modifier.clip(clippedShape)) {

            repeat(5) {
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = "Star",
                    modifier = Modifier.width(starWidth),
                    tint = starColor
                )

            }

        }
    }


}
