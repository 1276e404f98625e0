package unnamed;

/** Joins a text and a value for a log line. */
public final class StringFormatter {
    private StringFormatter() {
    }

    /** The text followed by the value (String.valueOf of each; "null" for a null). */
    public static String concat(String text, Object value) {
        return text + value;
    }
}
