package unnamed;

/** Holds a value in its nested {@link Inner}. */
public final class NullHolder {
    public static final class Inner {
        public Object value;
    }
}
