/*
 * Colours its background by the glucose state it is given: below range, above range, in range, or
 * a not-available colour when the state is null.
 */
package com.torvodor.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.freestylelibre.app.es.R
import unnamed.GlucoseState

/**
 * The header of a reading: its background colour tells the glucose state (low, in range, high).
 */
class GlucoseStateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    var glucoseState: GlucoseState? = null
        /**
         * Only setGlucoseState changes the state, so the stored value and the background colour
         * always match.
         */
        private set

    fun setGlucoseState(state: GlucoseState?) {
        glucoseState = state
        val color = when (state) {
            GlucoseState.LOW -> R.color.chart_below_range
            GlucoseState.HIGH -> R.color.chart_above_range
            GlucoseState.NORMAL -> R.color.chart_in_range
            null -> R.color.theme_glucose_na
        }
        setBackgroundColor(ContextCompat.getColor(context, color))
    }
}
