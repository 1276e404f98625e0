/*
 * Shows a glucose reading as three white text views in a row: the value, the unit label and the
 * trend arrow. Both public setters go through show. show formats the value in the unit taken from
 * the settings, or in mg/dL when there are no settings, and maps the trend to an arrow character.
 */
package com.torvodor.app.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.CurrentGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow
import unnamed.GlucoseSettings
import unnamed.GlucoseUnit

/**
 * A reading's value in the user's unit, the unit and the trend arrow.
 */
class GlucoseTrendView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val valueView = TextView(context)
    private val unitView = TextView(context)
    private val arrowView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f)
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f)
        for (view in listOf(valueView, unitView, arrowView)) {
            view.setTextColor(Color.WHITE)
            addView(view)
        }
        // 8 dp converted to pixels, for example 16 px at density 2.0, keeps the unit apart from
        // the value and the arrow.
        val padding = (8 * resources.displayMetrics.density).toInt()
        unitView.setPadding(padding, 0, padding, 0)
    }

    fun setSensorGlucose(glucose: RealTimeGlucose<*>?, settings: GlucoseSettings?) {
        show(glucose, glucose?.trendArrow, settings)
    }

    fun setCurrentGlucose(glucose: CurrentGlucose<*>?, settings: GlucoseSettings?) {
        show(glucose, glucose?.trendArrow, settings)
    }

    private fun show(glucose: SensorGlucose<*>?, trend: TrendArrow?, settings: GlucoseSettings?) {
        val unit = settings?.getUnit() ?: GlucoseUnit.MG_PER_DECILITER
        // With no reading the value shows "--" and the arrow is cleared.
        if (glucose == null) {
            valueView.text = "--"
            arrowView.text = ""
        } else {
            valueView.text = if (unit == GlucoseUnit.MG_PER_DECILITER) {
                // In mg/dL the value is rounded to a whole number, so 123.6 becomes "124".
                Math.round(glucose.glucoseValue).toString()
            } else {
                // Other units are converted and printed with one decimal. String.format uses the
                // default locale, so the decimal separator can be a comma.
                String.format("%.1f", unit.convertFromMgPerDeciliter(glucose.glucoseValue, 1))
            }
            // A null trend, or any value not listed here, shows no arrow.
            arrowView.text = when (trend) {
                TrendArrow.FALLING_QUICKLY -> "\u2193"
                TrendArrow.FALLING -> "\u2198"
                TrendArrow.STABLE -> "\u2192"
                TrendArrow.RISING -> "\u2197"
                TrendArrow.RISING_QUICKLY -> "\u2191"
                else -> ""
            }
        }
        // The unit label is set even without a reading, so "--" still has its unit beside it.
        unitView.text = unit.unitLabel(context)
    }
}
