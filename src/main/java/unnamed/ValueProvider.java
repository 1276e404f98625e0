/*
 * Declares provide, which runs a Supplier and returns a value of its type.
 */
package unnamed;

public interface ValueProvider {
    interface Supplier<T> {
        T get();
    }

    <T> T provide(Supplier<T> supplier);
}
