package unnamed;

/**
 * Screens as named in the usage analytics.
 */
public enum AnalyticsScreen {
    ALARMS_SETTINGS_ACTIVITY
}
