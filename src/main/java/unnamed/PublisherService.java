package unnamed;

/** Publishes the user-agent text of the registry's components (component-registry internals). */
public interface PublisherService {
}
