package unnamed;

/** The features the base screen asks the feature store about, under the names it uses (FeatureFlag). */
public final class Feature {
    public static final FeatureFlag HipaaAuth = FeatureFlag.HipaaAuth;
    public static final FeatureFlag RWEOptionalConfig = FeatureFlag.RWEOptionalConfig;
    public static final FeatureFlag InsulinPenFeature = FeatureFlag.InsulinPenFeature;
    public static final FeatureFlag LowAlarmDefaultEnabled = FeatureFlag.LowAlarmDefaultEnabled;
    public static final FeatureFlag HighAlarmDefaultEnabled = FeatureFlag.HighAlarmDefaultEnabled;

    private Feature() {
    }
}
