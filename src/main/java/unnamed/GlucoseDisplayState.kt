package unnamed

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow

/** What the streaming information shows for the latest glucose. */
object GlucoseDisplayState {

    enum class DisplayStatus {
        /** The value in the user's unit. */
        VALUE,
        /** Below the measurable range ("LO"). */
        BELOW_RANGE,
        /** Above the measurable range ("HI"). */
        ABOVE_RANGE,
        /** The last scan met a sensor error. */
        SENSOR_ERROR
    }

    /** The latest glucose with the unit and trend to show it with, the last sensor error and the alarm state. */
    class GlucoseInfo(
        val glucose: LatestGlucose,
        val unit: GlucoseUnit?,
        val trendArrow: TrendArrow = glucose.calculatedTrendArrow(),
        val sasException: SasExceptionType.Record? = null,
        val alarmsAvailability: AlarmsAvailability = AlarmsAvailability.AVAILABLE
    ) {
        val displayStatus: DisplayStatus
            get() {
                val error = sasException?.errorCondition
                if (error != null && error != SasExceptionType.NONE) return DisplayStatus.SENSOR_ERROR
                return when (GlucoseLevel.of(glucose.glucoseValue)) {
                    GlucoseLevel.BELOW_RANGE -> DisplayStatus.BELOW_RANGE
                    GlucoseLevel.ABOVE_RANGE -> DisplayStatus.ABOVE_RANGE
                    else -> DisplayStatus.VALUE
                }
            }

        override fun toString(): String =
            "GlucoseInfo($glucose, $unit, $trendArrow, $sasException, $alarmsAvailability, $displayStatus)"
    }
}
