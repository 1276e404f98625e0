package unnamed;

/**
 * A component that may be handed over later (a deferred dependency): get() gives it once it is
 * there. Part of the component-registry internals that DispatchAdapter holds.
 */
public interface ProviderHandle {
    Object get();

    /** Told when the deferred component becomes available. */
    interface Handler {
        void setValue(ProviderHandle handle);
    }
}
