/*
 * Describes a scatter plot's input and the pieces its layout fills in. ScatterPlotData hands out
 * points and renderers by data-set index and builds tick labels through the functions it is given.
 * Axes get about one tick per 80 pixels, so a 400-pixel axis gets 5 and a 100-pixel one gets the
 * minimum of 2. The graph's ends widen the data range by the pad and round outward to whole tick
 * steps. For data 0..100 with pad 10 and step 25, the lower end is floor(-10/25) * 25 = -25 and
 * the upper end is ceil(110/25) * 25 = 125; a step of zero gives NaN. XTick and YTick start with
 * only a model position and a label, and their size, paragraph and screen position are set
 * afterwards.
 */
package com.pelroza.androidapp.plot

import android.graphics.PointF
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.Paragraph
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

enum class ScatterPlotAxis { X, Y }

/** How one data set is drawn. */
sealed class PlotRenderer(val colorForLegend: Color)

/**
 * Together with LineRenderer it covers every case of the sealed PlotRenderer. The radius is in Dp,
 * so it is turned into pixels with the layout's density.
 */
class DotsRenderer(color: Color, val dotRadius: Dp) : PlotRenderer(color)

class LineRenderer(color: Color, val lineWidth: Float) : PlotRenderer(color)

/** Data sets of points, each with its renderer, and the axes' label texts. */
class ScatterPlotData(
    private val dataSets: List<Pair<List<PointF>, PlotRenderer>>,
    private val xLabel: (Float) -> String,
    private val yLabel: (Float) -> String,
) {
    fun numberOfDataSets() = dataSets.size
    fun numberOfPoints(setNum: Int) = dataSets[setNum].first.size
    /**
     * Takes the point index first and the set index second, the reverse of the order the lists are
     * indexed in.
     */
    fun coordinates(pointNum: Int, setNum: Int) = dataSets[setNum].first[pointNum]
    fun rendererForDataSet(setNum: Int) = dataSets[setNum].second
    fun labelForXAxisTickMark(value: Float) = xLabel(value)
    fun labelForYAxisTickMark(value: Float) = yLabel(value)

    /** About one tick per 80 pixels of the axis, and never fewer than two. */
    fun guessNumberOfTicks(axis: ScatterPlotAxis, length: Float) = max(2, (length / 80).toInt())
}

/**
 * Lets code that holds a Density as a value, not as the receiver, convert Dp to pixels, as in
 * density.toPx(4.dp).
 */
internal fun Density.toPx(dp: Dp) = dp.toPx()

/** The graph's lower end: [modelMin] less [pad], down to a whole number of tick separations. */
internal fun findGraphModelMin(modelMin: Float, pad: Float, tickSeparation: Float) =
    floor((modelMin - pad) / tickSeparation) * tickSeparation

/** The graph's upper end: [modelMax] plus [pad], up to a whole number of tick separations. */
internal fun findGraphModelMax(modelMax: Float, pad: Float, tickSeparation: Float) =
    ceil((modelMax + pad) / tickSeparation) * tickSeparation

/** A tick on the x axis at [modelX]; its label's size, paragraph and screen x are laid out later. */
class XTick(val modelX: Float, val labelText: String) {
    /**
     * Size.Zero, null and 0 stay until the layout measures the label and places the tick.
     */
    var size = Size.Zero
    var para: Paragraph? = null
    var x = 0f
}

/** A tick on the y axis at [modelY]; its label's size, paragraph and screen y are laid out later. */
class YTick(val modelY: Float, val labelText: String) {
    var size = Size.Zero
    var para: Paragraph? = null
    var y = 0f
}
