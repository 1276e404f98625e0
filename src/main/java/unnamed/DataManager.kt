package unnamed

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.CurrentGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.HistoricGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose
import com.torvodor.app.database.NoteEntity
import org.joda.time.DateTime

/**
 * Readings and notes a glucose graph is built from. Times are UTC with utc true, else wall-clock
 * times written in the plot zone (see [GraphConstants.plotTimeZone]); ranges are inclusive.
 */
interface DataManager {
    /** The newest real-time reading of the selected sensor, or null */
    fun realTimeGlucose(): RealTimeGlucose<DateTime>?

    /** The newest scan reading, or null */
    fun currentGlucose(): CurrentGlucose<DateTime>?

    fun historicReadings(start: DateTime, end: DateTime, utc: Boolean, allSensors: Boolean): List<HistoricGlucose<DateTime>>

    fun realTimeReadings(start: DateTime, end: DateTime, utc: Boolean, allSensors: Boolean): List<RealTimeGlucose<DateTime>>

    fun getNotesBetween(start: DateTime, end: DateTime, utc: Boolean): Collection<NoteEntity>
}
