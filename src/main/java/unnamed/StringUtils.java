package unnamed;

/** String checks. */
public final class StringUtils {
    private StringUtils() {
    }

    /** A new StringBuilder that starts with start. */
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    /** True for a string holding at least one character that is not whitespace. */
    public static boolean isNotBlank(CharSequence value) {
        if (value == null) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
