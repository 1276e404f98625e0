/*
 * Scan-result chart fragment that builds one chart request and turns it into a graph model through
 * DispatchAdapter. The request starts at the current time with an eight-hour period in
 * UTC_AS_LOCAL. The work runs on the io scheduler, and results are delivered on the main thread.
 * When a model arrives, updateChart highlights its selected reading on the chart view.
 */
package com.torvodor.app.ui.stats

import com.freestylelibre.app.es.R
import com.torvodor.app.ui.charts.components.llLineChart.LLLineChartView
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.Period
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.AppComponent
import unnamed.ChartRequest as ChartDisplayModel
import unnamed.ChartTimeZone
import unnamed.DispatchAdapter
import unnamed.GlucoseChartFragment
import unnamed.GraphStateModel

class ScanResultChartFragment : GlucoseChartFragment() {
    /**
     * Built once, on first access, so createDataObservable runs then rather than at construction.
     */
    private val chartLazy = lazy {
        val observable = this.createDataObservable()
        observable.map { request -> DispatchAdapter(9, this).apply(request) as GraphStateModel }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun inject(component: AppComponent?) {
        if (component != null) {
            component.inject(this)
        }
    }

    override fun getDisplayDays(): Int = 3

    override fun getTimeRangeResId(): Int = 0

    override fun getDefaultRangeId(): Int = 0

    override fun getTitleResId(): Int = 0

    override fun getLayoutId(): Int = R.layout.scan_result_chart

    override fun createDataObservable(): Observable<ChartDisplayModel> {
        val date = Date()
        val start = DateTime(date)
        val daySpan: Period = Period.hours(8)
        val timeZone: ChartTimeZone = ChartTimeZone.UTC_AS_LOCAL
        // Observable.just emits this single request and completes.
        return Observable.just(ChartDisplayModel(null, start, daySpan, 2, timeZone))
    }

    override fun updateChart(graphStateModel: GraphStateModel) {
        // The base update runs first; the highlight is skipped when chartView is null.
        super.updateChart(graphStateModel)
        val chart: LLLineChartView? = this.chartView
        if (chart != null) {
            chart.highlightReading(graphStateModel.selectedReading)
        }
    }
}
