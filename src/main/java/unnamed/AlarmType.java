package unnamed;

/**
 * The glucose alarms. Each has a numeric code: the one the settings screens pass to
 * AlarmsManager.setAlarmEnabled/setSoundForAlarm and that a broadcast carries as its type extra.
 */
public enum AlarmType {
    ALARMS_UNAVAILABLE(1),
    HIGH_GLUCOSE(2),
    LOW_GLUCOSE(3),
    FIX_LOW_GLUCOSE(4),
    SIGNAL_LOSS(5);

    public final int code;

    AlarmType(int code) {
        this.code = code;
    }

    /** The type with this code; an unknown code throws IllegalArgumentException. */
    public static AlarmType fromCode(int code) {
        for (AlarmType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown alarm type code " + code);
    }
}
