package unnamed;

/**
 * Takes exceptions the app caught but wants to know about. No crash-report service is built in:
 * reports go to the app's log.
 */
public final class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable throwable) {
        Logger2.error(throwable, "Reported exception");
    }
}
