package unnamed;

/** Starts a log message that the caller extends with append(). */
public final class Logging {
    private Logging() {
    }

    public static StringBuilder message(String start) {
        return new StringBuilder(start);
    }

    /** Logs through the app's logger (Logger2), under the names the pen screens call. */
    public static void debug(String message, Object... args) {
        Logger2.debug(message, args);
    }

    public static void info(String message, Object... args) {
        Logger2.info(message, args);
    }

    public static void log(String message, Object... args) {
        Logger2.log(message, args);
    }

    /** message under the name the alarm service uses. */
    public static StringBuilder startMessage(String start) {
        return message(start);
    }
}
