package unnamed;

/** Work that ended with a value. */
public final class Success extends Outcome {
    public final Object value;

    public Success(Object value) {
        this.value = value;
    }
}
