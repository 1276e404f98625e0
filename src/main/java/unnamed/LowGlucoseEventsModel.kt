/*
 * Holds chart data for low glucose events: the axis, the event points, the total count, the unit
 * and the graph time.
 */
package unnamed

import org.joda.time.DateTime

data class LowGlucoseEventsModel(
    val xAxis: XAxisModel,
    val values: List<LowGlucoseEventElementModel>,
    val totalEvents: Int,
    val UOM: GlucoseUnit,
    val graphTime: DateTime
)
