package unnamed;

/** Builds message texts: a fixed text followed by a value's text ("null" for no value). */
public final class Messages {
    private Messages() {
    }

    public static String concat(String text, Object value) {
        return text + value;
    }
}
