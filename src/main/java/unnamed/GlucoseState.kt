package unnamed

/**
 * A glucose value against the user's target range.
 */
enum class GlucoseState {
    LOW,
    NORMAL,
    HIGH;

    companion object {
        /** Value and bounds in mg/dL; the unit is the one the value is shown in. A value on a bound is NORMAL. */
        @JvmStatic
        fun classify(value: Double, low: Float, high: Float, unit: GlucoseUnit?): GlucoseState = when {
            value < low -> LOW
            value > high -> HIGH
            else -> NORMAL
        }
    }
}
