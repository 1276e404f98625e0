package unnamed;

/** Builds a component from the other components of a container (component-registry internals). */
public interface ComponentFactory {
    Object create(ComponentContainer container);
}
