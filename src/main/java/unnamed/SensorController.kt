package unnamed

import android.nfc.Tag
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.ActivationSerialNumberCallback
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.AllowEnablingStreamingPreviouslyStartedSensorPredicate
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.AllowJoiningPreviouslyStartedSensorPredicate
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.HistoricGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.ResultFilter
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorAlreadyStartedException
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorExpiredException
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorInWarmupException
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorNotActiveException
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorTag
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimestampType
import org.joda.time.DateTime
import java.util.Date

/**
 * The app's access to its sensors: starts and scans sensors on NFC tags through the sensor library,
 * keeps the sensors it knows, the selected one, and the readings taken from them. One instance for
 * the whole app (the component's sensorControllerProvider and glucoseSourceProvider).
 */
class SensorController(private val timeFunctions: TimeOsFunctions) : GlucoseSource {

    private val sensors = LinkedHashMap<String, Sensor<DateTime>>()
    private val selectionCounts = HashMap<String, Int>()
    private val realTimeReadings = ArrayList<RealTimeGlucose<DateTime>>()
    private val historicReadings = ArrayList<HistoricGlucose<DateTime>>()

    @Volatile
    override var currentSensor: Sensor<DateTime>? = null
        private set

    /** State of the selected sensor at the library's current time. */
    val state: SensorState
        get() = SensorState.from(currentSensor, timeFunctions)

    private fun now(): Date = timeFunctions.currentTime

    /**
     * Starts the sensor on the tag. A new sensor starts now. A running sensor is joined when it is
     * the one whose activation was in progress (activatingSerial) or when the join predicate allows
     * it; else it counts as started elsewhere. A sensor this controller knows is returned as it is.
     * Error states of the tag throw their exception.
     */
    @Synchronized
    fun startSensor(
        tag: Tag?,
        activatingSerial: String?,
        joinPredicate: AllowJoiningPreviouslyStartedSensorPredicate?,
        streamingPredicate: AllowEnablingStreamingPreviouslyStartedSensorPredicate?,
        serialNumberCallback: ActivationSerialNumberCallback?
    ): Sensor<DateTime> {
        val data = SensorTag.read(tag)
        sensors[data.serialNumber]?.let { known ->
            endIfReported(known, data)
            data.throwStateError()
            return known
        }
        data.throwStateError()
        val now = now()
        val sensor: Sensor<DateTime> = when (data.state) {
            SensorTag.STATE_NEW -> {
                serialNumberCallback?.onActivationSerialNumber(data.serialNumber)
                data.sensorStartedAt(now, true)
            }
            else -> {
                val start = data.reportedStart(now)
                if (data.serialNumber != activatingSerial && joinPredicate?.test(data.serialNumber) != true) {
                    throw SensorAlreadyStartedException("sensor ${data.serialNumber} was started elsewhere")
                }
                val streaming = streamingPredicate?.test(data.serialNumber) == true
                data.sensorStartedAt<DateTime>(start, streaming).also {
                    if (!now.before(it.expireTime)) throw SensorExpiredException("sensor expired")
                }
            }
        }
        sensors[sensor.serialNumber] = sensor
        return sensor
    }

    /** How many times the sensor was selected; 0 for a sensor never selected. */
    @Synchronized
    fun getSelectionCount(sensor: Sensor<*>?): Int = selectionCounts[sensor?.serialNumber] ?: 0

    /** Makes the sensor the current one. */
    @Synchronized
    fun selectSensor(sensor: Sensor<DateTime>) {
        sensors[sensor.serialNumber] = sensor
        selectionCounts[sensor.serialNumber] = getSelectionCount(sensor) + 1
        currentSensor = sensor
    }

    /**
     * Reads the sensor on the tag and stores its readings. A sensor that has not been started
     * throws SensorNotActiveException; one still warming up SensorInWarmupException; an end the
     * tag reports is recorded on the sensor before its exception is thrown. A running sensor this
     * controller does not know is returned without storing anything.
     */
    @Synchronized
    fun scanSensor(tag: Tag?): Sensor<DateTime> {
        val data = SensorTag.read(tag)
        if (data.state == SensorTag.STATE_NEW) {
            throw SensorNotActiveException("sensor ${data.serialNumber} is not started")
        }
        val now = now()
        val known = sensors[data.serialNumber]
        if (known != null) endIfReported(known, data)
        data.throwStateError()
        val sensor = known ?: return data.sensorStartedAt(data.reportedStart(now), false)
        if (!now.before(sensor.expireTime)) {
            throw SensorExpiredException("sensor expired")
        }
        if (now.before(sensor.warmupEndTime)) {
            throw SensorInWarmupException(sensor)
        }
        val time = DateTime(now.time)
        data.historicReading(sensor, time, historicReadings.size)?.let { historicReadings.add(it) }
        realTimeReadings.add(data.realTimeReading(sensor, time, realTimeReadings.size))
        return sensor
    }

    /** The newest real-time reading of the sensor, or null. */
    @Synchronized
    fun getLatestRealTimeGlucoseReading(sensor: Sensor<*>?): RealTimeGlucose<DateTime>? =
        realTimeReadings.lastOrNull { it.sensor == sensor }

    /** Up to count real-time readings at or before the time, newest first. */
    @Synchronized
    fun getRealTimeGlucose(time: DateTime?, type: TimestampType, count: Int, filter: ResultFilter): List<RealTimeGlucose<DateTime>> =
        newestFirst(realTimeReadings, time, count, filter)

    /** Up to count historic readings at or before the time, newest first. */
    @Synchronized
    fun getHistoricGlucose(time: DateTime?, type: TimestampType, count: Int, filter: ResultFilter): List<HistoricGlucose<DateTime>> =
        newestFirst(historicReadings, time, count, filter)

    /** Historic readings from start to end (inclusive), oldest first. */
    @Synchronized
    fun getHistoricReadings(start: DateTime, end: DateTime, type: TimestampType, filter: ResultFilter): List<HistoricGlucose<DateTime>> =
        historicReadings.filter {
            val t = it.timestampUTC
            !t.isBefore(start) && !t.isAfter(end) && (filter == ResultFilter.ALL || it.sensor == currentSensor)
        }

    @Synchronized
    override fun clearDatabase() {
        sensors.clear()
        selectionCounts.clear()
        realTimeReadings.clear()
        historicReadings.clear()
        currentSensor = null
    }

    private fun <R : com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose<DateTime>> newestFirst(
        readings: List<R>, time: DateTime?, count: Int, filter: ResultFilter
    ): List<R> = readings
        .filter { (time == null || !it.timestampUTC.isAfter(time)) && (filter == ResultFilter.ALL || it.sensor == currentSensor) }
        .sortedByDescending { it.timestampUTC.millis }
        .take(count)

    /** An expired, terminated or removed tag state ends the known sensor now. */
    private fun endIfReported(sensor: Sensor<DateTime>, data: SensorTag) {
        when (data.state) {
            SensorTag.STATE_EXPIRED -> sensor.end(now(), false)
            SensorTag.STATE_TERMINATED, SensorTag.STATE_REMOVED -> sensor.end(now(), true)
        }
    }
}
