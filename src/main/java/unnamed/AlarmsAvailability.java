package unnamed;

/**
 * Whether the glucose alarms can reach the user, and if not, why. The order of the constants is
 * relied on: AlarmsStateAwareActivity picks its dialog by ordinal.
 */
public enum AlarmsAvailability {
    AVAILABLE,
    UNAVAILABLE,
    NOTIFICATIONS_DISABLED,
    BLUETOOTH_IS_DISABLED,
    SIGNAL_LOSS_DURATION_IS_TOO_LONG,
    CHANNEL_SETTINGS_DISABLED,
    NO_ACTIVE_SENSOR,
    LATE_JOIN,
    SOUND_IS_OFF,
    DND_OVERRIDE_DISABLED,
    BATTERY_OPTIMIZATION_ON,
    BLUETOOTH_CONNECT_IS_DISABLED
}
