package unnamed;

/** Whether an account session is running on this device; OFF after the previous user is wiped. */
public enum SensorSessionState {
    OFF,
    ON
}
