package unnamed;

/**
 * What the note entry screen does with a note: a code (0 leave, 100 ask to delete, 101 save)
 * and the note.
 */
public final class NoteResult<T> {
    public final Integer a;
    public final T b;

    public NoteResult(Integer code, T note) {
        this.a = code;
        this.b = note;
    }

    @Override
    public String toString() {
        return "NoteResult(" + a + ", " + b + ")";
    }
}
