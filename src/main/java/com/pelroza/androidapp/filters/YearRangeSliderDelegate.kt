package com.pelroza.androidapp.filters

import java.util.Calendar

/**
 * Defines the behavior of a RangeSlider to set the range of years for a filter. The range is
 * based on the current year rather than static values.
 */
class YearRangeSliderDelegate : RangeSliderFilterControllerDelegate {
    /**
     * One past the current year, so next year's models fall inside the slider.
     */
    private val latestYear = Calendar.getInstance().get(Calendar.YEAR) + 1
    /**
     * A getter rather than a stored value, because numberOfYears is declared below and would still
     * read 0 during construction.
     */
    val earliestYear: Int
        get() = latestYear - numberOfYears + 1

    private val numberOfYears = 25
    private val minLabelText = "Min"
    private val maxLabelText = "Max"
    override val valuePushInterval = 1

    override val instructionsText: String
        get() {
            return "Move the sliders, or type years into the fields for years before $earliestYear."
        }

    override val minNormalRange: Int
        get() = earliestYear - 1
    override val maxNormalRange: Int
        get() = latestYear + 1

    override fun formatNumber(value: Int): String {
        return value.toString()
    }

    override fun parseNumber(text: String): Int? {
        return text.toIntOrNull()
    }

    override fun normalizedValue(value: Int): Float {
        // Years at or below the bound pin to the "no minimum" slot, and years at or above the
        // upper bound pin to the "no maximum" slot.
        if (value <= minNormalRange) return 0f
        if (value >= maxNormalRange) return 1f
        // The track has numberOfYears + 2 equal slots, one per year plus the two open ends. A year
        // k slots above minNormalRange maps to (k + 0.5) / 27, the centre of its slot.
        val increment = 1.0 / (numberOfYears + 2)
        val center = increment / 2
        val offset = (value - minNormalRange) * increment
        return (center + offset).toFloat()
    }

    override fun filterValue(value: Double): Int? {
        // The first and last slots stand for "no minimum" and "no maximum"
        return when (val intermediate = (value * (numberOfYears + 2)).toInt().coerceIn(0, numberOfYears + 1)) {
            0 -> null
            numberOfYears + 1 -> null
            else -> minNormalRange + intermediate
        }
    }

    override val textForNoMin: String
        get() = "< $earliestYear"
}
