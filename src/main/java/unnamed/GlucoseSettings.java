package unnamed;

import android.content.SharedPreferences;

/**
 * The user's glucose target range (mg/dL) and the unit glucose is shown in, kept in the app's
 * preferences.
 */
public class GlucoseSettings {
    public static final String KEY_TARGET_LOW = "glucoseTargetLow";
    public static final String KEY_TARGET_HIGH = "glucoseTargetHigh";
    public static final String KEY_UNIT = "glucoseUnit";

    public final MutableValue<Float> lowThreshold;
    public final MutableValue<Float> highThreshold;
    public final MutableValue<GlucoseUnit> unit;
    /** lowThreshold and highThreshold under the names the logbook detail reads. */
    public final MutableValue<Float> lowGlucoseThreshold;
    public final MutableValue<Float> highGlucoseThreshold;

    public GlucoseSettings(SharedPreferences preferences) {
        this.lowThreshold = MutableValue.ofFloat(preferences, KEY_TARGET_LOW, 70f);
        this.highThreshold = MutableValue.ofFloat(preferences, KEY_TARGET_HIGH, 180f);
        this.unit = MutableValue.ofEnum(preferences, KEY_UNIT, GlucoseUnit.MG_PER_DECILITER, GlucoseUnit.class);
        this.lowGlucoseThreshold = lowThreshold;
        this.highGlucoseThreshold = highThreshold;
    }

    public GlucoseUnit getUnit() {
        return unit.get();
    }
}
