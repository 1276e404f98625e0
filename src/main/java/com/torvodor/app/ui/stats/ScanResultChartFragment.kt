package com.torvodor.app.ui.stats

import com.freestylelibre.app.es.R
import com.torvodor.app.ui.charts.components.llLineChart.LLLineChartView
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.Period
import unnamed.AppComponent
import unnamed.ChartDisplayModel
import unnamed.ChartTimeZone
import unnamed.GlucoseChartFragment
import unnamed.GraphStateModel
import unnamed.ObservableMapper
import unnamed.f9
import unnamed.op2
import unnamed.ro2
import unnamed.th3

class ScanResultChartFragment : GlucoseChartFragment() {
    /**
     * Built once, on first access, from the observable returned by createDataObservable.
     */
    private val chartLazy = lazy {
        val observable = this.createDataObservable()
        op2(
            observable,
            ObservableMapper(9, this)
        )
            .x(th3.b_3)
            .t(f9.a())
    }

    override fun inject(component: AppComponent?) {
        if (component != null) {
            component.inject(this)
        }
    }

    override val displayDays: Int
        get() = 3

    /**
     * Zero is not a valid Android resource id, so no range, default range or title resource is
     * supplied.
     */
    override val timeRangeResId: Int
        get() = 0

    override val defaultRangeId: Int
        get() = 0

    override val titleResId: Int
        get() = 0

    override val layoutId: Int
        get() = R.layout.scan_result_chart

    /**
     * Anchored at the current time, read when this is called, with an 8-hour period and
     * UTC_AS_LOCAL time zone.
     */
    override fun createDataObservable(): ro2<ChartDisplayModel> {
        val date = Date()
        val start = DateTime(date)
        val daySpan: Period = Period.hours(8)
        val timeZone: ChartTimeZone = ChartTimeZone.UTC_AS_LOCAL
        return ro2.q(ChartDisplayModel(null, start, daySpan, 2, timeZone))
    }

    override fun updateChart(graphStateModel: GraphStateModel) {
        super.updateChart(graphStateModel)
        val chart: LLLineChartView? = this.chartView
        // The chart view can be null, for example before the layout exists. Then no reading is
        // highlighted.
        if (chart != null) {
            chart.highlightReading(graphStateModel.selectedReading)
        }
    }
}
