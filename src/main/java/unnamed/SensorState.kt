package unnamed

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions
import org.joda.time.DateTime
import java.util.Date

/**
 * State of the selected sensor. The order counts: BaseActivity.isScanInProgress reads ordinals 2
 * and 3 (a started sensor).
 */
enum class SensorState {
    NONE, ENDED, IN_WARMUP, READY;

    companion object {
        /** NONE without a sensor, ENDED after its end, IN_WARMUP before its warm-up end, else READY. */
        @JvmStatic
        fun from(sensor: Sensor<DateTime>?, timeFunctions: TimeOsFunctions?): SensorState {
            if (sensor == null) return NONE
            val now = timeFunctions?.currentTime ?: Date()
            return when {
                sensor.endedEarly || !now.before(sensor.expireTime) -> ENDED
                now.before(sensor.warmupEndTime) -> IN_WARMUP
                else -> READY
            }
        }

        /** A sensor is stale once it has ended, by error or by its wear time. */
        @JvmStatic
        fun isStale(sensor: Sensor<DateTime>?): Boolean =
            sensor != null && (sensor.endedEarly || !Date().before(sensor.expireTime))
    }
}
