package unnamed;

/** Text checks of the note screen's fields. */
public final class TextChecks {
    private TextChecks() {
    }

    /** Whether the text holds at least one character (android.text.TextUtils.isEmpty negated). */
    public static boolean hasText(CharSequence text) {
        return !android.text.TextUtils.isEmpty(text);
    }
}
