package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A dependency that is not available yet: delegate holds the component once its provider has
 * handed it over (DispatchAdapter.setValue), null until then.
 */
public final class DeferredComponent {
    public final AtomicReference<ComponentValue> delegate = new AtomicReference<>();

    /** The component, or null while it has not been handed over. */
    public ComponentValue get() {
        return delegate.get();
    }
}
