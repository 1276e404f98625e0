package unnamed;

/**
 * Where a glucose value lies against the range a sensor can measure (40 to 500 mg/dL). Values
 * outside it are shown as "LO" or "HI" instead of a number.
 */
public enum GlucoseLevel {
    BELOW_RANGE,
    IN_RANGE,
    ABOVE_RANGE;

    public static final double MIN_MEASURABLE = 40.0;
    public static final double MAX_MEASURABLE = 500.0;

    public static GlucoseLevel of(double mgPerDeciliter) {
        if (mgPerDeciliter < MIN_MEASURABLE) {
            return BELOW_RANGE;
        }
        if (mgPerDeciliter > MAX_MEASURABLE) {
            return ABOVE_RANGE;
        }
        return IN_RANGE;
    }

    public boolean isOutOfRange() {
        return this != IN_RANGE;
    }
}
