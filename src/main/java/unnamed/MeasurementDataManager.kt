/*
 * Supplies glucose graphs with readings, scans and notes. Real-time and historic readings come
 * from SensorController, and scans and notes come from AppDatabase. With utc true, a range is
 * compared against UTC timestamps. With utc false, it is a wall-clock range, checked against each
 * reading's local time by inLocalRange. Settings come from GlucoseSettings over the preferences.
 */
package unnamed

import android.content.SharedPreferences
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.CurrentGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.HistoricGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.ResultFilter
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimestampType
import com.torvodor.app.database.NoteEntity
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The glucose settings together with the readings the sensor path keeps ([SensorController]) and
 * the notes of the app's database: what the glucose graphs are built from.
 */
class MeasurementDataManager(
    preferences: SharedPreferences,
    private val sensorController: SensorController,
    private val database: AppDatabase
) : GlucoseSettings(preferences), DataManager {

    override fun realTimeGlucose(): RealTimeGlucose<DateTime>? =
        sensorController.getLatestRealTimeGlucoseReading(sensorController.currentSensor)

    /** The newest scan the notes were written for: scans reach the graphs through their notes. */
    override fun currentGlucose(): CurrentGlucose<DateTime>? {
        val now = DateTime.now(DateTimeZone.UTC)
        // Searches notes from one day back to one minute ahead and skips notes whose scan
        // timestamp is 0. The newest scan wins, and resolveCurrentGlucose runs before
        // currentGlucose is read. Returns null when no note in that window holds a scan.
        return database.getNotesBetween(now.minusDays(1), now.plusMinutes(1), true)
            .filter { it.currentGlucoseTimestampUTC != 0L }
            .maxByOrNull { it.currentGlucoseTimestampUTC }
            ?.let { note ->
                note.resolveCurrentGlucose(sensorController)
                note.currentGlucose
            }
    }

    override fun historicReadings(start: DateTime, end: DateTime, utc: Boolean, allSensors: Boolean): List<HistoricGlucose<DateTime>> {
        // ALL takes readings from every sensor, and ONLY_SELECTED takes readings from the selected
        // one.
        val filter = if (allSensors) ResultFilter.ALL else ResultFilter.ONLY_SELECTED
        // A wall-clock range queries UTC 15 hours wider on each side, then keeps readings whose
        // local time falls inside. For example, 08:00 to 09:00 queries 17:00 the previous day
        // through 00:00 the next day.
        if (utc) {
            return sensorController.getHistoricReadings(start, end, TimestampType.UTC, filter)
        }
        // Wall-clock range: widen by the largest zone offset, then compare each local time
        return sensorController.getHistoricReadings(start.minusHours(15), end.plusHours(15), TimestampType.UTC, filter)
            .filter { inLocalRange(it, start, end) }
    }

    override fun realTimeReadings(start: DateTime, end: DateTime, utc: Boolean, allSensors: Boolean): List<RealTimeGlucose<DateTime>> {
        val filter = if (allSensors) ResultFilter.ALL else ResultFilter.ONLY_SELECTED
        // Fetches every real-time reading (count Int.MAX_VALUE) and filters here with both ends
        // inclusive. Sorting by UTC millis puts the graph points in time order.
        return sensorController.getRealTimeGlucose(null, TimestampType.UTC, Int.MAX_VALUE, filter)
            .filter { if (utc) !it.timestampUTC.isBefore(start) && !it.timestampUTC.isAfter(end) else inLocalRange(it, start, end) }
            .sortedBy { it.timestampUTC.millis }
    }

    /**
     * The end moves one millisecond later before the query, so an end of 12:00:00.000 is passed as
     * 12:00:00.001.
     */
    override fun getNotesBetween(start: DateTime, end: DateTime, utc: Boolean): Collection<NoteEntity> =
        database.getNotesBetween(start, end.plusMillis(1), utc)

    private fun inLocalRange(reading: SensorGlucose<DateTime>, start: DateTime, end: DateTime): Boolean {
        // Converts the reading's local timestamp using its own zone, then compares it inclusively
        // at both ends.
        val local = toZoneLocal(reading.timestampLocal, reading.timestampLocal.zone)
        return !local.isBefore(start) && !local.isAfter(end)
    }
}
