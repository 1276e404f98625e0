package unnamed;

/**
 * What the alarm engine last worked out about the streaming sensor: whether alarms can reach the
 * user and whether a sensor is there to give readings.
 */
public class SensorStatus {
    public final AlarmsAvailability alarmsAvailability;
    /** False while no streaming sensor gives readings. */
    public final boolean isReady;
    /** False while the Bluetooth connect permission is missing (streaming information). */
    public final boolean isConnectEnabled;
    /** True once no reading came for too long. */
    public final boolean isSignalLossTooLong;

    public SensorStatus(AlarmsAvailability alarmsAvailability) {
        this.alarmsAvailability = alarmsAvailability;
        this.isReady = alarmsAvailability != AlarmsAvailability.NO_ACTIVE_SENSOR;
        this.isConnectEnabled = alarmsAvailability != AlarmsAvailability.BLUETOOTH_CONNECT_IS_DISABLED;
        this.isSignalLossTooLong = alarmsAvailability == AlarmsAvailability.SIGNAL_LOSS_DURATION_IS_TOO_LONG;
    }

    @Override
    public String toString() {
        return "SensorStatus{" + alarmsAvailability + ", ready=" + isReady + "}";
    }
}
