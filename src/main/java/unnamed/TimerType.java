package unnamed;

/**
 * Kind of a reminder timer.
 */
public enum TimerType {
    AUTOMATIC,
    LOW_GLUCOSE,
    HIGH_GLUCOSE
}
