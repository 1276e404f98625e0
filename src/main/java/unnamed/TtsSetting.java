package unnamed;

/** Whether readings are spoken after a scan. Older versions kept the ordinal. */
public enum TtsSetting {
    OFF,
    ON
}
