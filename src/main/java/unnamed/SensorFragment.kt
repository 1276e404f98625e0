/*
 * Shows a running sensor's serial number and, on each resume, its latest real-time reading with a
 * trend arrow, converted to the user's glucose unit. The reading comes from the app's
 * SensorController, for the sensor argument or else the controller's current sensor, while the
 * streaming details live in a child fragment.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.ui.common.BaseActivity
import org.joda.time.DateTime

/**
 * The home screen of a running sensor: its serial number, the latest reading in the user's unit
 * with its trend, and the streaming information below it. Arguments: "sensor" (the sensor) and
 * "hasRecentData" (a reading from the last 24 hours exists).
 */
class SensorFragment() : Fragment() {
    var bottomSheetManager: BottomSheetManager? = null

    /**
     * A fragment the system recreates goes through the empty constructor and so has no manager;
     * the calls on it are then skipped.
     */
    constructor(bottomSheetManager: BottomSheetManager) : this() {
        this.bottomSheetManager = bottomSheetManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sensor, container, false)
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val sensor = arguments?.getParcelable<Sensor<*>>("sensor") as Sensor<DateTime>?
        view.findViewById<TextView>(R.id.sensor_serial).text = sensor?.serialNumber ?: ""
        bottomSheetManager?.showSensorSerialNumber(context)
        // Only on first creation: after a configuration change the child fragment manager restores
        // the streaming fragment itself.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.sensor_streaming_container, StreamingInformationFragment())
                .commit()
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        val view = view ?: return
        val hasRecentData = arguments?.getBoolean("hasRecentData", false) ?: false
        // If the store holds anything other than a SensorController, no reading is found and the
        // no-recent-reading text shows.
        val controller = App.fromContext(requireContext())?.sensorStore?.get() as? SensorController
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val sensor = arguments?.getParcelable<Sensor<*>>("sensor") as Sensor<DateTime>?
        val reading = controller?.getLatestRealTimeGlucoseReading(sensor ?: controller.currentSensor)
        val unit = (activity as? BaseActivity)?.glucoseUnit?.get() ?: GlucoseUnit.MG_PER_DECILITER
        val text = view.findViewById<TextView>(R.id.sensor_last_reading)
        // A stored reading stays hidden when hasRecentData is false.
        if (reading == null || !hasRecentData) {
            text.setText(R.string.sensorNoRecentReading)
        } else {
            // mg/dL shows whole numbers and other units one decimal, so a converted 99.0 mg/dL
            // prints as 99.
            val decimals = if (unit == GlucoseUnit.MG_PER_DECILITER) 0 else 1
            val value = unit.convertFromMgPerDeciliter(reading.glucoseValue, decimals)
            val shown = if (decimals == 0) value.toInt().toString() else value.toString()
            text.text = getString(R.string.sensorLastReading, shown, unit.unitLabel(requireContext()), arrowOf(reading.trendArrow))
        }
    }

    /**
     * NOT_DETERMINED gives an empty arrow.
     */
    private fun arrowOf(trend: TrendArrow): String = when (trend) {
        TrendArrow.RISING_QUICKLY -> "\u2191"
        TrendArrow.RISING -> "\u2197"
        TrendArrow.STABLE -> "\u2192"
        TrendArrow.FALLING -> "\u2198"
        TrendArrow.FALLING_QUICKLY -> "\u2193"
        TrendArrow.NOT_DETERMINED -> ""
    }
}
