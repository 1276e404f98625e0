package unnamed;

/** The sensor notification the user dismissed last. Older versions kept the ordinal. */
public enum DismissedNotification {
    NONE,
    SENSOR_ENDED,
    SENSOR_TERMINATED
}
