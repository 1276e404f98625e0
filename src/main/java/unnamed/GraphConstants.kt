package unnamed

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose
import com.torvodor.app.database.NoteEntity
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import java.util.Date
import kotlin.math.roundToInt

/**
 * Fixed values of the glucose graphs.
 */
object GraphConstants {
    /** Zone the device is in */
    @JvmStatic
    val localTimeZone: DateTimeZone
        get() = DateTimeZone.getDefault()

    /** Zone wall-clock times are plotted in: a local time is written as that time in UTC */
    @JvmField
    val plotTimeZone: DateTimeZone = DateTimeZone.UTC

    /** Highest glucose value (mg/dL) drawn; higher values are drawn at it */
    const val maxPlottedGlucose = 500

    /** Top of the y axis when values above 350 are shown */
    const val maxYAxisValue = 500
}

/** The wall-clock time of [time] in [zone], written in the plot zone (see [GraphConstants.plotTimeZone]). */
fun toZoneLocal(time: DateTime, zone: DateTimeZone): DateTime =
    time.withZone(zone).toLocalDateTime().toDateTime(GraphConstants.plotTimeZone)

fun toEpochMillis(time: DateTime): Long = time.millis

fun dateMillis(date: Date): Long = date.time

fun durationMillis(duration: Duration): Long = duration.millis

/** The time a reading is plotted at: its local time in the plot zone, or its UTC time. */
fun timestampFor(reading: SensorGlucose<DateTime>, localTime: Boolean): DateTime =
    if (localTime) toZoneLocal(reading.timestampLocal, reading.timestampLocal.zone) else reading.timestampUTC

/** The time a note is plotted at: its local time in the plot zone, or its UTC time. */
fun noteTimeFor(note: NoteEntity, localTime: Boolean): DateTime =
    if (localTime) toZoneLocal(note.dateTime(), note.dateTime().zone) else DateTime(note.timestampUTC, DateTimeZone.UTC)

/** A glucose value (mg/dL) rounded to a whole number for plotting. */
fun Double.toDisplayInt(): Int = roundToInt()

/** The reading's value as the user reads it in [unit]: whole mg/dL, or mmol/L with one decimal. */
fun formatValue(reading: SensorGlucose<DateTime>, unit: GlucoseUnit): String =
    if (unit == GlucoseUnit.MG_PER_DECILITER) {
        reading.glucoseValue.roundToInt().toString()
    } else {
        String.format("%.1f", unit.convertFromMgPerDeciliter(reading.glucoseValue, 1))
    }
