package unnamed;

/**
 * The switchable features of the app; the app's feature store answers whether each is on.
 */
public enum FeatureFlag {
    EnableAlarms,
    EnableManualBg,
    EnableSensorTransition,
    HighAlarmDefaultEnabled,
    HipaaAuth,
    InsulinPenFeature,
    LowAlarmDefaultEnabled,
    RWEOptionalConfig,
    Streaming
}
