/*
 * success and failure are the only ways to build one, each setting one side and leaving the other
 * null; isSuccessful decides from the exception alone.
 */
package unnamed;

/** A finished background task: either its result or the exception it failed with. */
public final class BackgroundTask {
    private final Object result;
    private final Exception exception;

    private BackgroundTask(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static BackgroundTask success(Object result) {
        return new BackgroundTask(result, null);
    }

    public static BackgroundTask failure(Exception exception) {
        return new BackgroundTask(null, exception);
    }

    public boolean isSuccessful() {
        // success(null) counts as successful, and so would failure(null), since a null exception
        // is all this tests.
        return exception == null;
    }

    public Object getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
