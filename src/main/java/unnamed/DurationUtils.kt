package unnamed

import org.joda.time.Duration

object DurationUtils {
    /**
     * Notes of a graph type closer together than this are drawn as one marker: a 32nd of the
     * graph's width, about the width of a marker (15 minutes on 8 hours, 45 on 24).
     */
    @JvmStatic
    fun toDuration(graphType: Int): Duration {
        val hours = if (GraphOption.optionsFor(graphType).contains(GraphOption.RANGE_HOURS_8)) 8 else 24
        return Duration.standardMinutes(hours * 60L / 32)
    }
}
