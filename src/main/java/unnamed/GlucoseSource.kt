package unnamed

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor
import org.joda.time.DateTime

/**
 * Where the app gets its sensor from: the selected sensor, and the store of its readings.
 * SensorController implements it.
 */
interface GlucoseSource {
    /** The selected sensor, or null before any sensor was started. */
    val currentSensor: Sensor<DateTime>?

    /** Forgets every sensor and reading. */
    fun clearDatabase()

    /** The selected sensor (currentSensor), as the watchdog and the bottom sheets ask for it. */
    fun activeSensor(): Sensor<DateTime>? = currentSensor
}
