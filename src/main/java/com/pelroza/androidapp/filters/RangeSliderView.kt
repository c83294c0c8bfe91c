/*
 * Draws a two-thumb horizontal range slider in Compose and turns horizontal drags into setMin and
 * setMax calls. Model values become pixel offsets through delegate.normalizedValue, and pixel
 * offsets become model values through delegate.filterValue. Both conversions use the track width,
 * which is the measured width minus barOffset on each side. The draggable callbacks and the draw
 * block share the remembered width, the live offset and the two dragging flags. onDragStarted
 * chooses a thumb, dragState moves it, and onDragStopped releases it.
 */
package com.pelroza.androidapp.filters

import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.IntSize
import com.pelroza.androidapp.ui.CarsAppColors
import kotlin.math.abs

@Composable
fun RangeSliderView(min: Int?, setMin: (Int?) -> Unit, max: Int?, setMax: (Int?) -> Unit, delegate: RangeSliderFilterControllerDelegate) {
    // SideEffect runs after every successful recomposition, so this logs each min and max pair the
    // slider is shown with.
    SideEffect {
        println("RSV SideEffect min=$min, max=$max")
    }

    val sliderHeight = 40.dp
    val barOffset = 15.dp
    val barHeight = 2.dp;
    val thumbSize = 15.dp;

    val density = LocalDensity.current
    // onSizeChanged fills this in; it reads 0 until the Canvas is first measured.
    var pixelLayoutWidth by remember { mutableStateOf(0) }
    // This holds the dragged thumb's position in pixels from the track start, so the thumb is
    // drawn at the finger position rather than back-computed from the model value.
    var liveDraggingOffset by remember { mutableStateOf(0f) }
    var draggingA by remember { mutableStateOf(false) }
    var draggingB by remember { mutableStateOf(false) }

    // For example, with a 330px width and a barOffset of 30px, the track is 270px, and a
    // normalized value of 0.5 lands at 135px.
    fun modelNumberToPixelOffset(value: Int): Float {
        val pixelIntervalWidth = pixelLayoutWidth.toFloat() - 2 * with(density) { barOffset.toPx() }
        return delegate.normalizedValue(value) * pixelIntervalWidth;
    }

    // The fraction is clamped to 0..1 before filterValue, so a position past either end maps to
    // the range limits.
    fun pixelOffsetToModelNumber(pixel: Float): Int? {
        val pixelIntervalWidth = pixelLayoutWidth.toFloat() - 2 * with(density) { barOffset.toPx() }
        return delegate.filterValue((pixel / pixelIntervalWidth).coerceIn(0f, 1f).toDouble())
    }

    // A null min is placed at model value 0, and a null max is placed at delegate.maxNormalRange.
    val offsetA = modelNumberToPixelOffset(min ?: 0)
    val offsetB = modelNumberToPixelOffset(max ?: delegate.maxNormalRange)

    // When neither flag is set, the first delta picks the thumb: a positive (rightward) delta
    // takes B, and zero or negative takes A.
    val dragState = rememberDraggableState { d ->
        if (!draggingA && !draggingB) {
            if (d > 0) {
                draggingB = true
                liveDraggingOffset = offsetB
            } else {
                draggingA = true
                liveDraggingOffset = offsetA
            }
        }
        val pixelIntervalWidth = pixelLayoutWidth.toFloat() - 2 * with(density) { barOffset.toPx() }
        if (draggingA) {
            // The min thumb stays between the track start and B's offset, so min cannot cross max.
            liveDraggingOffset = (liveDraggingOffset + d).coerceIn(0f, offsetB)
            val value = pixelOffsetToModelNumber(liveDraggingOffset)
            println("setting min $value")
            setMin(value)
        } else {
            // The max thumb stays between A's offset and the track's right end.
            liveDraggingOffset = (liveDraggingOffset + d).coerceIn(offsetA, pixelIntervalWidth)
            val value = pixelOffsetToModelNumber(liveDraggingOffset)
            println("setting max $value")
            setMax(value)
        }
    }

    Box(modifier = Modifier
        .padding(horizontal = 8.dp),
        contentAlignment = Alignment.TopStart) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(sliderHeight)
                .onSizeChanged { i: IntSize ->
                    Log.i("RSView", "onSizeChanged " + i.toString())
                    // The stored width is read by both conversions and by the drag clamp.
                    pixelLayoutWidth = i.width
                }
                .draggable(
                    state = dragState,
                    orientation = Orientation.Horizontal,
                    onDragStarted = { pos ->
                        // Thumb offsets are measured from the track start, inset by barOffset.
                        val x = pos.x - with(density) { barOffset.toPx() }
                        println("drag start " + pos.toString())
                        val diffA = abs(x - offsetA)
                        val diffB = abs(x - offsetB)
                        if (abs(diffA - diffB) < 20) {
                            // thumb is picked from the drag direction on the first dragState update
                        } else if (diffA < diffB) {
                            // The nearer thumb is taken when the two distances differ by 20px or
                            // more. For example, x=100 with offsetA=40 and offsetB=200 gives
                            // distances of 60 and 100, so A is chosen.
                            draggingA = true
                            liveDraggingOffset = offsetA
                        } else {
                            draggingB = true
                            liveDraggingOffset = offsetB
                        }
                    },
                    onDragStopped = { vel ->
                        println("drag stop $vel")
                        draggingA = false
                        draggingB = false
                    }
                ),
            onDraw = {
                // draw slider track
                drawRect(
                    color = CarsAppColors.mainOrange,
                    topLeft = Offset((barOffset).toPx(),
                        ((sliderHeight - barHeight).toPx() / 2)),
                    size = Size(size.width - 2 * barOffset.toPx(), barHeight.toPx())
                )

                fun DrawScope.drawThumb(offset: Float) {
                    // The center adds barOffset because thumb offsets are measured from the track
                    // start, and thumbSize is used as the radius.
                    drawCircle(color = CarsAppColors.mainOrange,
                        radius = thumbSize.toPx(),
                        center = Offset(barOffset.toPx() + offset, (sliderHeight).toPx() / 2))
                }

                drawThumb(if(draggingA) liveDraggingOffset else offsetA)
                drawThumb(if(draggingB) liveDraggingOffset else offsetB)
            }
        )
    }
}
