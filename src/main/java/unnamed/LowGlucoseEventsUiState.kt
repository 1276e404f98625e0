/*
 * Screen state pairing the low glucose events model with its chart line data.
 */
package unnamed

import com.github.mikephil.charting.data.LineData

data class LowGlucoseEventsUiState(
    val model: LowGlucoseEventsModel,
    val chartData: LineData
) : ScreenState {
    override fun toString(): String = "LowGlucoseEventsViewModel(model=$model, chartData=$chartData)"
}
