package unnamed

/** Lower and upper bound of a range. */
class ValueRange<T : Comparable<T>>(@JvmField val lower: T, @JvmField val upper: T)

/** The user's target glucose range, mg/dL. */
class TargetRange(@JvmField val low: Float, @JvmField val high: Float)

/** Where a reading lies against the target range (or, without one, the thresholds). */
enum class GlucoseRange {
    LOW, NORMAL, HIGH;

    companion object {
        @JvmStatic
        fun classify(value: Double, thresholds: ValueRange<Float>?, target: TargetRange?): GlucoseRange {
            val low = target?.low ?: thresholds?.lower ?: return NORMAL
            val high = target?.high ?: thresholds?.upper ?: return NORMAL
            return when {
                value < low -> LOW
                value > high -> HIGH
                else -> NORMAL
            }
        }
    }
}
