package unnamed

import android.view.View
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.CurrentGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.ResultFilter
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorTag
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimestampType
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.joda.time.DateTime

/**
 * The newest glucose reading of the current sensor, with the newest current and real-time readings
 * it was taken from and the reading before it (for the calculated trend).
 */
class LatestGlucose(
    val reading: SensorGlucose<DateTime>,
    val lastCurrentReading: CurrentGlucose<DateTime>?,
    val lastRealtimeReading: RealTimeGlucose<DateTime>?,
    private val previousReading: SensorGlucose<DateTime>?
) {
    val glucoseValue: Double
        get() = reading.glucoseValue

    val timestampLocal: DateTime?
        get() = reading.timestampLocal

    fun hasCurrentReading(): Boolean = lastCurrentReading != null

    /** The trend from the change since the previous reading (mg/dL per minute). */
    fun calculatedTrendArrow(): TrendArrow {
        val previous = previousReading ?: return TrendArrow.NOT_DETERMINED
        val minutes = (reading.timestampUTC.millis - previous.timestampUTC.millis) / 60000.0
        if (minutes <= 0.0) return TrendArrow.NOT_DETERMINED
        return SensorTag.trendOf((reading.glucoseValue - previous.glucoseValue) / minutes)
    }

    override fun toString(): String = "LatestGlucose(${reading.glucoseValue} at ${reading.timestampLocal})"
}

/** Reads the newest readings of the current sensor off the main thread; null without a sensor or reading. */
suspend fun StreamingInformationFragment.latestGlucose(): LatestGlucose? {
    val controller = sensorRepository ?: return null
    return withContext(Dispatchers.IO) {
        val sensor = controller.currentSensor ?: return@withContext null
        val realTime = controller.getRealTimeGlucose(null, TimestampType.UTC, 2, ResultFilter.ONLY_SELECTED)
        val historic = controller.getHistoricGlucose(null, TimestampType.UTC, 2, ResultFilter.ONLY_SELECTED)
        val newestFirst = (realTime + historic)
            .filter { it.sensor == sensor }
            .sortedByDescending { it.timestampUTC.millis }
        val newest = newestFirst.firstOrNull() ?: return@withContext null
        LatestGlucose(newest, null, realTime.firstOrNull(), newestFirst.getOrNull(1))
    }
}

/** While the screen is started: shows the latest glucose now and again each minute, as readings age. */
suspend fun StreamingInformationFragment.observeGlucose(view: View) {
    while (true) {
        Logger2.debug("Refreshing streaming information of %s", view)
        refreshUI()
        delay(GLUCOSE_REFRESH_MILLIS)
    }
}

private const val GLUCOSE_REFRESH_MILLIS = 60_000L
