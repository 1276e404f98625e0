package unnamed;

/** A component instance held by a DeferredComponent (component-registry internals). */
public interface ComponentValue {
}
