package unnamed

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.CurrentGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.HistoricGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose
import com.torvodor.app.database.NoteEntity
import org.joda.time.DateTime

/**
 * One plotted glucose point: epoch millis on the graph's time line, plotted value, the text shown
 * for it, its colour index, highlight colour index and the reading it stands for. Points where the
 * line crosses 70 carry the text "--" and can't be picked.
 */
class ChartPoint(
    val timestamp: Long,
    val value: Int,
    val text: String,
    val color: Int,
    val highlightColor: Int,
    val reading: SensorGlucose<DateTime>
) {
    val isRealTime: Boolean
        get() = reading is RealTimeGlucose<*>

    val isCurrent: Boolean
        get() = reading is CurrentGlucose<*>

    /** A real-time or scanned reading, drawn as a dot of its own */
    val highlighted: Boolean
        get() = isRealTime || isCurrent

    val selectable: Boolean
        get() = text != "--"

    override fun toString(): String = "ChartPoint($timestamp, $value, $text)"
}

class ChartPointComparator : Comparator<ChartPoint> {
    override fun compare(first: ChartPoint, second: ChartPoint): Int = first.timestamp.compareTo(second.timestamp)
}

class SensorTimeComparator : Comparator<SensorGlucose<DateTime>> {
    override fun compare(first: SensorGlucose<DateTime>, second: SensorGlucose<DateTime>): Int =
        first.timestampUTC.compareTo(second.timestampUTC)
}

class HistoricTimeComparator : Comparator<HistoricGlucose<DateTime>> {
    override fun compare(first: HistoricGlucose<DateTime>, second: HistoricGlucose<DateTime>): Int =
        first.timestampUTC.compareTo(second.timestampUTC)
}

class RealTimeTimeComparator : Comparator<RealTimeGlucose<DateTime>> {
    override fun compare(first: RealTimeGlucose<DateTime>, second: RealTimeGlucose<DateTime>): Int =
        first.timestampUTC.compareTo(second.timestampUTC)
}

class NoteTimeComparator : Comparator<NoteEntity> {
    override fun compare(first: NoteEntity, second: NoteEntity): Int = first.compareTo(second)
}

/**
 * A change of the clock between two readings: the older reading's time, the newer one's, the
 * graph millis it is drawn at, whether the line breaks there and whether the UTC offset changed.
 */
class ClockChangeMarker(
    val from: DateTime,
    val to: DateTime,
    val timestamp: Long,
    val isBreak: Boolean,
    val offsetChanged: Boolean
)

class ClockChangeMarkerComparator : Comparator<ClockChangeMarker> {
    override fun compare(first: ClockChangeMarker, second: ClockChangeMarker): Int =
        first.timestamp.compareTo(second.timestamp)
}

/** Notes drawn as one marker at the average graph millis of their times. */
class NoteGroup(val timestamp: Double, val notes: List<NoteEntity>)

/** One note drawn as a marker of its own, at its time. */
class NoteMarker(val note: NoteEntity, val time: DateTime)

/** The x axis: right edge and left edge in epoch millis, and the hour lines. */
class XAxisModel(val max: Long, val min: Long, val lines: List<GraphHeaderModel>)

/** Data waiting to be added to a graph; the graph model keeps none at the moment. */
class PendingData(val readings: List<SensorGlucose<DateTime>>)
