package unnamed;

/** A unit of work run inside the event store's transaction; returns its result. */
public interface Action {
    Object execute();
}
