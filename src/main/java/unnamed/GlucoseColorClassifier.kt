package unnamed

/**
 * Where a glucose value lies against the target range; numericColor is the graph's colour index
 * (1 is the plain colour, 2 marks a sensor change).
 */
enum class GlucoseColorClassifier(val numericColor: Int) {
    BELOW_RANGE(3),
    IN_RANGE(4),
    ABOVE_RANGE(5);

    companion object {
        /** Values and bounds in the same unit; a value on a bound is in range. */
        @JvmStatic
        fun classify(value: Double, low: Double, high: Double, unit: GlucoseUnit): GlucoseColorClassifier = when {
            value < low -> BELOW_RANGE
            value > high -> ABOVE_RANGE
            else -> IN_RANGE
        }
    }
}
