package unnamed;

/**
 * Glucose thresholds of the alarms, in mg/dL: the defaults used while the user has not set a value.
 */
public enum ThresholdKey {
    LowAlarmDefaultThreshold(70),
    HighAlarmDefaultThreshold(240),
    /** The serious low alarm fires below this fixed value; the user cannot change it. */
    FixedLowAlarmThreshold(55);

    public final int value;

    ThresholdKey(int value) {
        this.value = value;
    }
}
