// Stand-in for the local event store of the analytics transport library (not served by a registry):
// only the members the app's merged callbacks call.
package unnamed;

/** A step of the event store that turns a value (a cursor, a database) into a result. */
public interface Function<T, U> {
    U apply(T input);
}
