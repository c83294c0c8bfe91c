/*
 * Lays out and paints a scatter or line chart on a Compose canvas. Construction does all the
 * layout. It scans every data set for the x and y extremes, picks rounded tick steps and padded
 * axis bounds, and measures each tick label as a Paragraph. It then sizes the label margins,
 * places the graph rectangle, maps ticks to pixels and chooses how many labels to skip so none
 * overlap. The draw methods only read that stored state, and the layout steps must stay in their
 * order because each reads fields set by the one before.
 */
package com.pelroza.androidapp.plot

import android.graphics.PointF
import android.util.Log
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.Paragraph
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Layout runs only in init, so an instance fits one canvas size and density; a different size
 * needs a new instance.
 */
class PlotLayout(
    private val data: ScatterPlotData,
    private val size: Size,
    private val density: Density,
    private val fontLoader: Font.ResourceLoader
) {
    /**
     * Extremes start at the opposite limits so the first point read replaces them; with no points
     * at all they keep these values.
     */
    private var modelMinX = Float.MAX_VALUE
    private var modelMaxX = -Float.MAX_VALUE
    private var modelMinY = Float.MAX_VALUE
    private var modelMaxY = -Float.MAX_VALUE

    /**
     * The first layout passes fill these with model value, label text, measured size and
     * Paragraph; the pixel position is added once the graph rectangle exists.
     */
    private var xTicks: MutableList<XTick> = mutableListOf()
    private var yTicks: MutableList<YTick> = mutableListOf()

    /**
     * Visible axis bounds in data units, derived from the data extremes, a 5% pad and the tick
     * step; the mapping functions divide by the two range fields.
     */
    private var modelGraphStartY = 0.0f
    private var modelGraphEndY = 0.0f
    private var modelGraphYRange = 0.0f
    private var modelGraphStartX = 0.0f
    private var modelGraphEndX = 0.0f
    private var modelGraphXRange = 0.0f

    private var yAxisGuessNumTicks = 0

    /**
     * Margins reserved left of and below the graph rectangle for tick labels and tick marks.
     */
    private var yAxisLabelAreaWidth: Float = 0.0f
    private var xAxisLabelAreaHeight: Float = 0.0f

    private val xAxisLabelSpaceAbove = 3.0f
    private var rightGraphPadWidth = 8.0f
    private var screenPaddingLeft = 8.0f
    private var yAxisLabelRightPad = 0.0f
    private var yAxisTickMarkLength = 5.0f
    private var yAxisLabelTextAboveGraph = 0.0f

    /**
     * Pixel rectangle of the plotting area; every model-to-screen mapping is relative to it.
     */
    private var graphDrawingArea: Rect = Rect.Zero

    private var titleArea: Rect = Rect.Zero
    private var xAxisTitleArea: Rect = Rect.Zero

    private val modelXRange: Float
    private val modelYRange: Float
    private var yAxisMaxLabelWidth = 0.0f
    private var yAxisLabelAreaHeight = 0.0f

    /**
     * Only every nth tick label, and the matching grid line, is drawn; the overlap search sets
     * these to a value from 1 to 10.
     */
    private var xAxisLabelEvery = 1
    private var yAxisLabelEvery = 1

    private var yAxisLineWidth = 1.0f
    private var xAxisLineWidth = 1.0f

    init {
        for (setNum in 0 until data.numberOfDataSets()) {
            for (pointNum in 0 until data.numberOfPoints(setNum)) {
                val p = data.coordinates(pointNum, setNum)
                modelMaxX = max(modelMaxX, p.x)
                modelMaxY = max(modelMaxY, p.y)
                modelMinX = min(modelMinX, p.x)
                modelMinY = min(modelMinY, p.y)
            }
        }
        // One value spans no range, so a tenth of it (at least 1) stands in and the ticks get a step.
        modelXRange = (modelMaxX - modelMinX).takeIf { it > 0f } ?: max(abs(modelMaxX) / 10, 1f)
        modelYRange = (modelMaxY - modelMinY).takeIf { it > 0f } ?: max(abs(modelMaxY) / 10, 1f)
        // The y pass reads xAxisLabelAreaHeight from the x pass, the graph area needs both label
        // margins, and the second passes need the graph area for pixel mapping.
        layoutXAxisLabelsArea1()
        layoutYAxisLabelsArea1()

        yAxisLineWidth = 1.0f
        xAxisLineWidth = 1.0f
        // This is set before layoutGraphDrawingArea reads it, so the graph uses a 20 px right pad
        // rather than the initial 8.
        rightGraphPadWidth = 20.0f

        layoutGraphDrawingArea()
        layoutXAxisLabelsArea2()
        layoutYAxisLabelsArea2()
    }

    /**
     * Draws only a 1 px light gray border around the graph rectangle.
     */
    private fun drawAxesDSE(scope: DrawScope) {
        // Outline the graph drawing area
        Log.d("ScatterPlot", "draw graphDrawingArea $graphDrawingArea")
        scope.drawRect(
            color = Color.LightGray,
            topLeft = graphDrawingArea.topLeft,
            size = graphDrawingArea.size,
            style = Stroke(width = 1f)
        )
    }

    private fun drawGridLinesDSE(scope: DrawScope) {
        val gridColor = Color.LightGray
        Log.d("ScatterPlot", "drawGridLinesDSE ${xTicks.size}, ${yTicks.size}")
        // The first x tick has model value modelGraphStartX, so it maps exactly onto the left
        // border and gets no extra line; (i + 1) restores the original index so grid lines match
        // the labels kept by the same modulo test in the label drawers.
        for ((i, xTick) in xTicks.drop(1).dropLast(1).withIndex()) {
            if ((i + 1) % xAxisLabelEvery != 0) {
                continue
            }
            val start = Offset(xTick.x, graphDrawingArea.top)
            val end = Offset(xTick.x, graphDrawingArea.bottom)
            scope.drawLine(gridColor, start, end)
        }
        // Same filtering for horizontal lines; the first y tick sits exactly on the bottom border.
        for ((i, yTick) in yTicks.drop(1).dropLast(1).withIndex()) {
            if ((i + 1) % yAxisLabelEvery != 0) {
                continue
            }

            val start = Offset(graphDrawingArea.left, yTick.y)
            val end = Offset(graphDrawingArea.right, yTick.y)
            scope.drawLine(gridColor, start, end)
        }
    }

    /**
     * Each data set is drawn by its renderer type: DotsRenderer gives shadowed circles,
     * LineRenderer a polyline through the points in stored order, and any other renderer draws
     * nothing. Scale enlarges only the dots of the data set at index 3.
     */
    private fun drawPointsDSE(scope: DrawScope, scale: Float) {
        val shadowColor = Color.Black
        val shadowRadius = 2.dp
        val shadowDx = 2.dp
        val shadowDy = 1.dp
        val shadowPaint = Paint() // Create a paint for the shadow
        // semi-transparent black shadow
        shadowPaint.asFrameworkPaint().setShadowLayer(
             scope.toPx(shadowRadius),
             scope.toPx(shadowDx),
             scope.toPx(shadowDy),
             0x66000000
         )
        for (setNum in 0 until data.numberOfDataSets()) {
            val renderer = data.rendererForDataSet(setNum)
            val color = renderer.colorForLegend
            if (renderer is DotsRenderer) {
                var radiusPx = scope.toPx(renderer.dotRadius)
                if (setNum == 3) {
                    radiusPx *= scale
                }
                for (pointNum in 0 until data.numberOfPoints(setNum)) {
                    val p = pointFromModel(data.coordinates(pointNum, setNum))

                    // Draw shadow
                    scope.drawContext.canvas.drawCircle(p, radiusPx, shadowPaint)

                    // Draw the circle
                    scope.drawCircle(
                        color = color,
                        radius = radiusPx,
                        center = p
                    )
                }
            } else if (renderer is LineRenderer) {
                // The previous pixel point is carried forward; the first point only seeds it, so a
                // one-point set draws nothing and two points draw one segment.
                var lastPoint: Offset? = null
                for (pointNum in 0 until data.numberOfPoints(setNum)) {
                    val p = pointFromModel(data.coordinates(pointNum, setNum))
                    if (lastPoint != null) {
                        scope.drawLine(
                            color = color,
                            start=lastPoint,
                            end =p,
                            strokeWidth =  renderer.lineWidth,
                        )
                    }
                    lastPoint = p
                }
            }
        }
    }

    private fun drawYAxisLabelsDSE(scope: DrawScope) {
        // Tick marks stick out 5 px left of the graph, and each label ends just left of its mark
        // and is centered on the tick; a 30 x 12 px label at tick y 100 gets its top-left at (left
        // - 35, 94).
        val yLineStart = graphDrawingArea.left - yAxisTickMarkLength
        for ((index, tick) in yTicks.withIndex()) {
            if (index % yAxisLabelEvery != 0) {
                continue
            }
            scope.drawLine(Color.Gray,
                start = Offset(yLineStart, tick.y),
                end = Offset(graphDrawingArea.left, tick.y)
            )
            // move the canvas to the position for drawing the text
            val x = yLineStart - tick.size.width - yAxisLabelRightPad
            val y = tick.y - (tick.size.height / 2)
            // Paragraph.paint draws at the canvas origin, so the transform moves to the label
            // corner and then moves back; without the reverse step every later drawing would be
            // offset.
            scope.drawContext.transform.translate(x, y)
            val canvas = scope.drawContext.canvas
            tick.para?.paint(canvas)

            // reset canvas to previous position
            scope.drawContext.transform.translate(-x, -y)
        }
    }

    /**
     * Width is what remains after the y label margin and right pad; the top sits at the lower of
     * the title area's bottom and the top label's half-height overhang. A 400 x 300 canvas with a
     * 40 px margin, 20 px pad, 6 px overhang, 15 px x label band and empty title areas gives a 340
     * x 279 rectangle at (40, 6).
     */
    private fun layoutGraphDrawingArea() {
        // xy coord system area
        val gdAreaW = size.width - yAxisLabelAreaWidth  - rightGraphPadWidth
        Log.d("ScatterPlot", "graphDrawingArea w=$gdAreaW <- ${size.width}, $yAxisLabelAreaWidth, $rightGraphPadWidth")
        val maxTopY = max(titleArea.bottom, yAxisLabelTextAboveGraph)
        val gdAreaH = size.height - maxTopY - xAxisLabelAreaHeight - xAxisTitleArea.height
        graphDrawingArea = Rect(
            Offset(yAxisLabelAreaWidth, maxTopY),
            Size(gdAreaW, gdAreaH)
        )
        yAxisLabelAreaHeight = gdAreaH
    }

    private fun layoutXAxisLabelsArea1() {
        // The tick count is guessed for a fixed 400 px side, whatever the canvas width; if it
        // returns 6 for x from 0 to 100, the raw step 20 stays 20.
        val numberGuessTicksForMaxSideLength = data.guessNumberOfTicks(ScatterPlotAxis.X, 400.0f)
        val tickGuessSeparation = roundTickSeparation(modelXRange / (numberGuessTicksForMaxSideLength - 1))

        val incrSep = modelXRange * 0.05f
        modelGraphStartX = findGraphModelMin(modelMinX, incrSep, tickGuessSeparation)
        modelGraphEndX = findGraphModelMax(modelMaxX, incrSep, tickGuessSeparation)
        modelGraphXRange = modelGraphEndX - modelGraphStartX

        xTicks = mutableListOf<XTick>()
        // The loop is inclusive, so a tick lands on modelGraphEndX only if the steps reach it
        // exactly.
        var posX = modelGraphStartX
        while (posX <= modelGraphEndX) {
            val text = data.labelForXAxisTickMark(posX)
            xTicks.add(XTick(posX, text))
            posX += tickGuessSeparation
        }

        // measure the tallest tick label for use in computing xAxisLabelAreaHeight
        var maxLabelH = 0.0f
        for (tickNum in xTicks.indices) {
            val tick = xTicks[tickNum]
            val txtStyle = TextStyle(fontSize = 10.sp)
            // A 1000 px width keeps short labels on one line, so getLineRight(0) gives the text
            // width.
            val para =
                Paragraph(tick.labelText, txtStyle, width = 1000f, density = density, resourceLoader = fontLoader)
            val textW = para.getLineRight(0)
            maxLabelH = max(para.height, maxLabelH)

            val size = Size(textW, para.height)
            xTicks[tickNum].size = size
            xTicks[tickNum].para = para
        }

        // The reserved height is the tallest label plus the 3 px gap that the drawing leaves above
        // labels.
        xAxisLabelAreaHeight = maxLabelH + xAxisLabelSpaceAbove

    }

    private fun layoutXAxisLabelsArea2() {
        for ((tickNum, tick) in xTicks.withIndex()) {
            // Pixel positions need graphDrawingArea, so this pass runs only after
            // layoutGraphDrawingArea.
            val tickX = xFromModel(tick.modelX)
            xTicks[tickNum].x = tickX
        }

        // find the smallest label step (below 10) at which labels don't overlap
        var incrNum = 1
        // Each step from 1 to 9 is tried in turn. A step is kept once the index runs past the end
        // without finding an overlap, and an overlap moves on to the next step. If all steps fail,
        // or there are no ticks, the step ends at 10. With ticks 40 px apart and 50 px labels,
        // step 1 overlaps (right edge +25 against the next left edge +15) but step 2 does not
        // (+55).
        incrLoop@ while (incrNum < 10) {
            for (tickPosNum in xTicks.indices) {
                val tickPos = xTicks[tickPosNum]
                val tickPos2Idx = tickPosNum + incrNum
                if (tickPos2Idx >= xTicks.size) {
                    // if we get through all those points without overlap, go with this incr
                    break@incrLoop
                }
                val tickPos2 = xTicks[tickPos2Idx]
                if (tickPos.x + (tickPos.size.width / 2) >= tickPos2.x - (tickPos2.size.width / 2)) {
                    break
                }
            }
            incrNum++
        }
        xAxisLabelEvery = incrNum
    }

    private fun layoutYAxisLabelsArea1() {
        // Ticks are guessed for the canvas height minus the x label band, before the graph height
        // is known.
        val yAxisLabelAreaHeightForGraphRect = size.height - xAxisLabelAreaHeight
        yAxisGuessNumTicks = data.guessNumberOfTicks(ScatterPlotAxis.Y, yAxisLabelAreaHeightForGraphRect)
        val yTickSep = modelYRange / (yAxisGuessNumTicks - 1)
        val yTickSep2 = roundTickSeparation(yTickSep)
        val modelPadY = modelYRange * 0.05f

        modelGraphStartY = findGraphModelMin(modelMinY, modelPadY, yTickSep2)
        modelGraphEndY = findGraphModelMax(modelMaxY, modelPadY, yTickSep2)
        modelGraphYRange = modelGraphEndY - modelGraphStartY

        var listOfTicks = mutableListOf<YTick>()
        var posY = modelGraphStartY
        while (posY <= modelGraphEndY) {
            val text = data.labelForYAxisTickMark(posY)
            listOfTicks.add(YTick(posY, text))
            posY += yTickSep2
        }

        yTicks = listOfTicks

        // measure the longest tick label for use in computing yAxisLabelAreaWidth
        var maxW = 0.0f
        for ((i, tick) in yTicks.withIndex()) {
            val txtStyle = TextStyle(fontSize = 10.sp)
            val para =
                Paragraph(tick.labelText, txtStyle, width = 1000f, density = density, resourceLoader = fontLoader)
            val size = Size(para.getLineRight(0), para.height)
            maxW = max(size.width, maxW)

            yTicks[i].size = size
            yTicks[i].para = para

        }

        // pad from left, tick values, pad to tick marks, tick mark length
        yAxisMaxLabelWidth = maxW
        // With an 8 px left pad, 0 right pad and 5 px tick marks, a widest label of 27 px gives a
        // 40 px margin.
        yAxisLabelAreaWidth = screenPaddingLeft + maxW + yAxisLabelRightPad + yAxisTickMarkLength
        // The top label is centered on the top tick, so half its height overhangs the graph; at
        // least one tick is needed, because last() throws on an empty list.
        yAxisLabelTextAboveGraph = yTicks.last().size.height.div(2)
    }

    private fun layoutYAxisLabelsArea2() {
        for ((tickNum, tick) in yTicks.withIndex()) {
            val tickY = yFromModel(tick.modelY)
            yTicks[tickNum].y = tickY
        }

        // find the smallest label step (below 10) at which labels don't overlap
        var incrNum = 1
        incrLoop@ while (incrNum < 10) {
            for (tickPosNum in yTicks.indices) {
                val tickPos = yTicks[tickPosNum]
                val tickPos2Idx = tickPosNum + incrNum
                // if we get through all those points without overlap, go with this incr
                if (tickPos2Idx >= yTicks.size) break@incrLoop
                val tickPos2 = yTicks[tickPos2Idx]
                // Screen y grows downward while model y grows upward, so the higher-index label
                // lies above; its bottom edge is compared with the lower label's top edge.
                if (tickPos2.y + (tickPos2.size.height / 2) >= tickPos.y - (tickPos.size.height / 2)) {
                    break
                }
            }
            incrNum++
        }
        yAxisLabelEvery = incrNum
    }

    // Rounds a tick separation up to 0.1, 0.2, 0.25, 0.5, 0.75 or 1 times a power of ten
    private fun roundTickSeparation(sep: Float): Float {
        var exponent = 0.0
        var scale: Float
        var normalized: Float
        // For positive input the loop scales by powers of ten until the value lies in [0.1, 1).
        // For example, 37 becomes 0.37 with scale 100 and rounds to 0.5, giving 50, while 0.03
        // becomes 0.3 with scale 0.1, giving 0.05.
        do {
            scale = 10.0.pow(exponent).toFloat()
            normalized = sep / scale
            val tooSmall = normalized < 0.1
            val tooLarge = normalized >= 1.0
            if (tooSmall) {
                exponent -= 1
            } else if (tooLarge) {
                exponent += 1
            }
        } while (tooSmall || tooLarge)
        // Only exactly 0.1 maps to 0.1; anything just above rounds to 0.2.
        val step = when {
            normalized == 0.1f -> 0.1f
            normalized <= 0.2f -> 0.2f
            normalized <= 0.25f -> 0.25f
            normalized <= 0.5f -> 0.5f
            normalized <= 0.75f -> 0.75f
            else -> 1.0f
        }
        return step * scale
    }


    /**
     * This is a linear map from modelGraphStartX at the left edge to modelGraphEndX at the right;
     * with start 0, range 100, left 40 and width 340, x = 25 gives 125.
     */
    private fun xFromModel(x: Float): Float {
        val myNorm = (x - modelGraphStartX) / modelGraphXRange
        val myX = myNorm * graphDrawingArea.width
        return myX + graphDrawingArea.left
    }

    private fun yFromModel(y: Float): Float {
        val myNorm = (y - modelGraphStartY) / modelGraphYRange
        // 0 -> graphDrawingArea.bottom, 1 -> graphDrawingArea.top
        val myY = myNorm * graphDrawingArea.height
        // With start 0, range 50, bottom 285 and height 279, y = 25 gives 145.5.
        return graphDrawingArea.bottom - myY
    }


    fun drawAxes(scope: DrawScope) {
        drawAxesDSE(scope)
    }

    fun drawGridLines(scope: DrawScope) {
        drawGridLinesDSE(scope)
    }

    /**
     * zoomfactor reaches drawPointsDSE as scale, which resizes only the dots of data set 3.
     */
    fun drawPoints(scope: DrawScope, zoomfactor: Float) {
        drawPointsDSE(scope, zoomfactor)
    }

    fun drawXAxisLabels(scope: DrawScope) {
        scope.drawXAxisLabelsDSE()
    }

    /**
     * Marks go 5 px down from the graph bottom, and each kept label is centered under its tick
     * with its top 3 px below the mark. A label is kept when its index is a multiple of
     * xAxisLabelEvery, matching the grid lines.
     */
    fun DrawScope.drawXAxisLabelsDSE() {
        val gapBeforeLabel = 5.0f
        val y1 = graphDrawingArea.top + graphDrawingArea.height
        val y2 = y1 + gapBeforeLabel
        for ((index, tick) in xTicks.withIndex()) {
            if (index % xAxisLabelEvery != 0) {
                continue
            }
            val p1 = Offset(tick.x, y1)
            val p2 = Offset(tick.x, y2)
            Log.d("ScatterPlot", "x-axis label tick ${p1.toString()}, ${p2.toString()}, ${tick.labelText}")

            drawLine(Color.Gray, p1, p2)

            // then move into some more space to draw text
            val x = tick.x - (tick.size.width / 2)
            val y = y2 + xAxisLabelSpaceAbove
            drawContext.transform.translate(x, y)
            val canvas = drawContext.canvas
            tick.para?.paint(canvas)

            // reset canvas to previous position
            drawContext.transform.translate(-x, -y)
        }
    }

    fun drawYAxisLabels(scope: DrawScope) {
        drawYAxisLabelsDSE(scope)
    }

    /**
     * This combines the xFromModel and yFromModel mappings for plotted points; nothing clamps the
     * result, so values outside the padded bounds land outside graphDrawingArea.
     */
    fun pointFromModel(p: PointF): Offset {
        val xNorm = (p.x - modelGraphStartX) / modelGraphXRange
        val yNorm = (p.y - modelGraphStartY) / modelGraphYRange
        val xInCoordSys = xNorm * graphDrawingArea.width
        val yInCoordSys = yNorm * graphDrawingArea.height
        val x = graphDrawingArea.left + xInCoordSys
        val y = graphDrawingArea.bottom - yInCoordSys
        return Offset(x, y)
    }
}
