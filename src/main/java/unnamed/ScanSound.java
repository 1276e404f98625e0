package unnamed;

/** Whether a scan plays a sound. Older versions kept the ordinal. */
public enum ScanSound {
    ON,
    OFF
}
