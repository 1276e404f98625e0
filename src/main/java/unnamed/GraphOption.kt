package unnamed

import java.util.EnumSet

/**
 * What a glucose graph shows and how; each graph type has a set of these options.
 * Graph types: 2 the home screen's streaming graph, 3 the scan result graph, 5 the logbook day,
 * 6 the logbook day with streaming readings.
 */
enum class GraphOption {
    /** Eight hours wide instead of 24 */
    RANGE_HOURS_8,
    /** The right edge is the midnight that ends the day */
    PLOT_TO_END_OF_DAY,
    /** Readings and notes are placed by their local (wall-clock) time */
    LOCAL_TIME,
    SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC,
    SHOWS_ALL_CURRENT_ASSOCIATED_WITH_NOTES,
    USE_CURRENT_AND_REALTIME,
    USES_LONGER_DISPLAY_LIMIT,
    SHOWS_LAST_SCAN_TIME,
    SHOWS_ALL_REALTIME,
    SHOWS_ALARM_THRESHOLD,
    BREAK_FOR_DAYLIGHT_SAVING;

    companion object {
        const val HOME_GRAPH = 2
        const val SCAN_RESULT_GRAPH = 3
        const val LOGBOOK_GRAPH = 5
        const val LOGBOOK_STREAMING_GRAPH = 6

        @JvmStatic
        fun optionsFor(graphType: Int): EnumSet<GraphOption> = when (graphType) {
            HOME_GRAPH -> EnumSet.of(
                RANGE_HOURS_8, SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC, USE_CURRENT_AND_REALTIME,
                USES_LONGER_DISPLAY_LIMIT, SHOWS_ALARM_THRESHOLD
            )
            SCAN_RESULT_GRAPH -> EnumSet.of(
                RANGE_HOURS_8, SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC, USE_CURRENT_AND_REALTIME,
                SHOWS_LAST_SCAN_TIME, SHOWS_ALARM_THRESHOLD
            )
            LOGBOOK_GRAPH -> EnumSet.of(
                LOCAL_TIME, PLOT_TO_END_OF_DAY, SHOWS_ALL_CURRENT_ASSOCIATED_WITH_NOTES, BREAK_FOR_DAYLIGHT_SAVING
            )
            LOGBOOK_STREAMING_GRAPH -> EnumSet.of(
                LOCAL_TIME, PLOT_TO_END_OF_DAY, SHOWS_ALL_CURRENT_ASSOCIATED_WITH_NOTES, BREAK_FOR_DAYLIGHT_SAVING,
                SHOWS_ALL_REALTIME
            )
            else -> EnumSet.noneOf(GraphOption::class.java)
        }

        @JvmStatic
        fun nameOf(graphType: Int): String = when (graphType) {
            HOME_GRAPH -> "HomeGraph"
            SCAN_RESULT_GRAPH -> "ScanResultGraph"
            LOGBOOK_GRAPH -> "LogbookGraph"
            LOGBOOK_STREAMING_GRAPH -> "LogbookStreamingGraph"
            else -> "Graph$graphType"
        }
    }
}
