package unnamed;

/** Tells whether a value is acceptable. */
public interface Validator<T> {
    boolean isValid(T value);
}
