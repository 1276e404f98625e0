package unnamed

import org.joda.time.DateTime

/**
 * Everything a glucose graph plots: axes, the line segments of readings, the separately placed
 * readings (real-time and scans), clock changes, midnights, note groups and the time of the
 * most recent reading.
 */
class GraphXYModel(
    val graphType: Int,
    val xAxis: XAxisModel,
    val yAxis: GraphYAxisModel,
    val unit: GlucoseUnit,
    val latestGraphTime: DateTime,
    val rangeHours: Int,
    val lowerBound: Double,
    val upperBound: Double,
    val alarmThreshold: Int?,
    val highThreshold: Int?,
    /** Connected runs of points; a line is drawn through each */
    val segments: List<List<ChartPoint>>,
    /** Points placed on their own, in time order */
    val readings: List<ChartPoint>,
    val clockChangeMarkers: List<ClockChangeMarker>,
    val endOfDays: List<Long>,
    val noteGroups: List<NoteGroup>,
    val recentReading: DateTime?
) {
    /** All notes of the graph, in time order */
    val notes: List<com.torvodor.app.database.NoteEntity>
        get() = noteGroups.flatMap { it.notes }
}
