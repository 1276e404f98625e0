package unnamed;

/** One value shared in memory across the app; null until set. */
public final class ValueHolder<T> {
    private volatile T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
