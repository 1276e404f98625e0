package unnamed

import com.github.mikephil.charting.data.LineData
import org.joda.time.DateTimeZone

/**
 * A glucose graph ready to draw: its model, the chart data built from it (x in seconds after
 * [BASE_SECONDS], as [TimeAxisFormatter] reads it; y in mg/dL) and the zone its labels use.
 */
class GraphViewModel(
    val model: GraphXYModel,
    val lineData: LineData,
    val timeZone: DateTimeZone
) {
    companion object {
        /** 2019-01-01T00:00Z in epoch seconds: the graph's time origin */
        const val BASE_SECONDS = 1546329600L

        @JvmStatic
        fun toChartX(epochMillis: Long): Float = (epochMillis / 1000L - BASE_SECONDS).toFloat()

        @JvmStatic
        fun toChartX(epochMillis: Double): Float = toChartX(epochMillis.toLong())
    }
}
