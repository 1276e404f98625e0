package com.torvodor.app.ui.scanresult

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.ui.widget.GlucoseStateLayout
import com.torvodor.app.ui.widget.GlucoseTrendView
import com.torvodor.app.ui.widget.TimestampView
import org.joda.time.DateTime
import unnamed.GlucoseSettings
import unnamed.GlucoseState
import unnamed.AlertDialogs
import unnamed.GenericDialog

/**
 * The detail of a scan result, for the streaming information's scan result dialog.
 */
class ScanResultDetailFragment : Fragment() {

    // The reading shown and its views, written by the scan result's data (DispatchAdapter kind 0).

    /** What the alarm label shows: an alarm of the reading, or the reading below/above the target range. */
    enum class AlarmTag { LOW, GOING_LOW, GOING_HIGH, HIGH, LO, HI }

    @JvmField var glucose: RealTimeGlucose<DateTime>? = null
    @JvmField var glucoseState: GlucoseState? = null
    @JvmField var glucoseConfig: GlucoseSettings? = null
    @JvmField var stateView: GlucoseStateLayout? = null
    @JvmField var glucoseView: GlucoseTrendView? = null
    @JvmField var timeView: TimestampView? = null
    @JvmField var alarmLabel: TextView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        glucoseConfig = App.appComponent.measurementDataManagerProvider.get()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_scan_result_detail, container, false)
        stateView = root.findViewById(R.id.scan_result_state)
        glucoseView = root.findViewById(R.id.scan_result_glucose)
        timeView = root.findViewById(R.id.scan_result_time)
        alarmLabel = root.findViewById(R.id.scan_result_alarm)
        return root
    }

    companion object {
        /**
         * The notice for the latest scan when its reading can't be used for treatment decisions
         * (not actionable); null for a usable reading, no scan, or a host no longer shown.
         */
        @JvmStatic
        fun buildScanResultDialog(
            host: Fragment,
            scan: SensorGlucose<DateTime>?,
            activity: Activity?,
            onOk: ((DialogInterface, Int) -> Unit)?
        ): GenericDialog? {
            if (scan == null || scan.isActionable || activity == null || !host.isAdded) return null
            return AlertDialogs.createOkDialogFromResIds(activity, R.string.checkBloodGlucoseTitle, R.string.checkBloodGlucoseMessage, onOk)
        }
    }
}
