/*
 * Static helpers for Java callers. Each one throws when a value is null, or when a lateinit
 * property is read before it is set, and the message names the parameter, expression or property.
 */
package unnamed;

/** The null checks that Kotlin code makes, for Java callers. */
public final class NullChecks {
    private NullChecks() {
    }

    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkExpression(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /**
     * This method always throws, so it never returns normally.
     */
    public static void throwUninitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
