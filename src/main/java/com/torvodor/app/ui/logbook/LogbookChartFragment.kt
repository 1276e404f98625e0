/*
 * Chart fragment for the logbook detail screen. It feeds the base glucose chart one chart request
 * for each date that currentDate emits. After every base chart update it highlights whichever note
 * and readings the host screen stored in its three public fields. The host sets those fields, and
 * they are read only in updateChart, so a change shows on the next chart update. Dependencies are
 * taken from the application component when injectMembers gets one.
 */
package com.torvodor.app.ui.logbook

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.CurrentGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.database.NoteEntity
import org.joda.time.DateTime
import unnamed.AppComponent
import unnamed.AppComponentImpl
import io.reactivex.Observable as DataStream
import unnamed.ChartRequest as ChartSpan
import unnamed.DaySpanMapper
import unnamed.GlucoseChartFragment
import unnamed.GraphStateModel
import unnamed.Logger2
import unnamed.Protocol

class LogbookChartFragment : GlucoseChartFragment() {
    override fun getTitleResId(): Int = defaultTitleId

    override fun getDefaultRangeId(): Int = defaultTitleId

    /**
     * Each emitted date is mapped through DaySpanMapper(2), so every change of date produces a new
     * chart request for the base class to load.
     */
    override fun createDataObservable(): DataStream<ChartSpan> {
        return currentDate.map(DaySpanMapper(2))
    }

    public override fun getDisplayDays(): Int {
        // The number of days depends on a feature flag: 6 when Streaming is enabled, 5 otherwise.
        return if (App.features.isEnabled(Protocol.Streaming)) 6 else 5
    }

    override fun updateChart(graphStateModel: GraphStateModel) {
        // The base update runs first, so the highlights below are set on the chart after it has
        // taken the new model.
        super.updateChart(graphStateModel)

        chartView?.run {
            highlightNote(note, true)

            // Both readings may be set at once; each non-null one is highlighted in turn, the
            // real-time reading first.
            realTimeGlucose?.run {
                chartView.highlightReading(this)
            }
            currentGlucose?.run {
                chartView.highlightReading(this)
            }

            // highlighted is checked only after all highlight calls. If it is still null, the
            // failure is only logged and the update still completes.
            if (highlighted == null) {
                Logger2.error("updateHighlights: setting up Highlights - Failed")
            }
        }

    }

    override fun getTimeRangeResId(): Int = imageResId

    override fun getLayoutId(): Int = R.layout.logbook_detail_chart

    /**
     * These are assigned by LogbookDetailActivity when a reading or note is picked or loaded from
     * its intent.
     */
    var realTimeGlucose: RealTimeGlucose<DateTime>? = null
    var currentGlucose: CurrentGlucose<DateTime>? = null
    var note: NoteEntity? = null

    companion object {
        const val defaultIndex = 0
        private val defaultTitleId = R.string.logbookDetail
        private val imageResId = R.drawable.ic_logbook
    }

    override fun injectMembers(component: AppComponent?) {
        // A null component leaves every injected field unset.
        if (null != component) {
            (component as AppComponentImpl).run {
                analytics = analyticsProvider.get()
                sensorAccess = sensorControllerProvider.get()
                alarmState = alarmsManagerProvider.get()
                measurementDataManager = measurementDataManagerProvider.get()
                preferences = preferencesProvider.get()
                glucoseSettings = measurementDataManagerProvider.get()
            }
        }
    }
}
