package unnamed

import org.joda.time.DateTime
import org.joda.time.Period

/** How the times of a chart are read: in the device's zone, or local times written as UTC. */
enum class ChartTimeZone {
    LOCAL,
    UTC_AS_LOCAL
}

/**
 * A chart to load: at [time], covering [period], for a kind of request ([kind]), with its times
 * read as [timeZone] says. [subject] is the value the chart is opened for, if any.
 */
data class ChartRequest(
    val subject: Any?,
    val time: DateTime,
    val period: Period,
    val kind: Int,
    val timeZone: ChartTimeZone
)

/** Maps a chosen day to the request of a one-day chart of that day. */
class DaySpanMapper(private val kind: Int) : io.reactivex.functions.Function<DateTime, ChartRequest> {
    override fun apply(date: DateTime): ChartRequest =
        ChartRequest(null, date, Period.days(1), kind, ChartTimeZone.LOCAL)
}
