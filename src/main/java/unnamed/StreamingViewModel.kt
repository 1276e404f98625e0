package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.core.alarms.AlarmsManager
import org.joda.time.DateTime

/**
 * The streaming information of the home screen: the latest glucose in the user's unit, the last
 * sensor error, whether the sensor is connected, the latest scan reading and the colour of the
 * trend arrow. The binding shows the texts; the fragment turns and tints the arrow.
 */
class StreamingViewModel(private val context: Context?) : ViewModel() {

    /** The alarm state a warming-up sensor is left in. */
    class WarmupWarnings(val availability: AlarmsAvailability)

    val glucoseText = LiveValue<String>()
    val unitText = LiveValue<String>()
    val errorText = LiveValue<String>()
    val sensorConnected = LiveValue<Boolean>()
    val latestScan = LiveValue<RealTimeGlucose<DateTime>?>()
    val errorStatus = LiveValue<SasExceptionType.Record?>()

    /** Set while the current sensor warms up and its alarms can't reach the user. */
    var warmupWarnings: WarmupWarnings? = null
        private set

    var useArrowTint = false
        private set

    var arrowTintColor = 0
        private set

    fun update(
        info: GlucoseDisplayState.GlucoseInfo,
        appDatabase: AppDatabase?,
        glucoseRepository: GlucoseSource?,
        alarmsManager: AlarmsManager?
    ) {
        val unit = info.unit ?: GlucoseUnit.MG_PER_DECILITER
        val glucose = info.glucose
        val display = GlucoseStateCalculator.GlucoseInformation(glucose.reading, unit, info.trendArrow)
        val ctx = context
        if (ctx != null) {
            glucoseText.update(display.levelText(ctx, display.glucoseLevel()).toString())
            unitText.update(unit.unitLabel(ctx))
        }
        val error = info.sasException?.errorCondition
        errorText.update(
            if (ctx != null && info.displayStatus == GlucoseDisplayState.DisplayStatus.SENSOR_ERROR && error != null) {
                ctx.getString(R.string.errorTitleSensor)
            } else ""
        )
        val status = alarmsManager?.getSensorStatus()
        sensorConnected.update(status?.isReady == true && info.alarmsAvailability == AlarmsAvailability.AVAILABLE)
        latestScan.update(glucose.lastRealtimeReading)

        val sensorState = (glucoseRepository as? SensorController)?.state
        warmupWarnings = if (sensorState == SensorState.IN_WARMUP && info.alarmsAvailability != AlarmsAvailability.AVAILABLE) {
            WarmupWarnings(info.alarmsAvailability)
        } else null

        // The arrow takes the colour of the reading's range; out of the measurable range it keeps its own.
        useArrowTint = ctx != null && info.displayStatus == GlucoseDisplayState.DisplayStatus.VALUE
        if (ctx != null) {
            val component = App.appComponent
            val range = GlucoseRange.classify(
                glucose.glucoseValue, component?.glucoseThresholdsProvider?.get(), component?.targetRangeProvider?.get()
            )
            arrowTintColor = ContextCompat.getColor(
                ctx, when (range) {
                    GlucoseRange.LOW -> R.color.a6_glucose_low
                    GlucoseRange.HIGH -> R.color.a6_glucose_high
                    GlucoseRange.NORMAL -> R.color.a6_glucose_in_range
                }
            )
        }
        Logger2.debug("Streaming information updated: %s (database %s)", info, appDatabase)
    }
}

/** Makes the streaming view model with the application context. */
class StreamingViewModelFactory(private val context: Context?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        StreamingViewModel(context?.applicationContext) as T
}
