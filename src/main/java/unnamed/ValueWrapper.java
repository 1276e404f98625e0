package unnamed;

/** A value that may be absent (value null), for providers that cannot hand out null. */
public final class ValueWrapper<T> {
    public final T value;

    public ValueWrapper(T value) {
        this.value = value;
    }
}
