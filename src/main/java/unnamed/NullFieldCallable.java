/*
 * A Callable whose call reads a field through a null Inner reference, so every call throws
 * NullPointerException.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class NullFieldCallable implements Callable {
    public NullFieldCallable() {
    }

    @Override // java.util.concurrent.Callable
    public Object call() {
        return ((NullHolder.Inner) null).value;
    }
}
