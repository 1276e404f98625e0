// Stand-in for the local event store of the analytics transport library (not served by a registry):
// only the members the app's merged callbacks call.
package unnamed;

/** The store-wide metrics: its storage size. */
public final class ClockSource {
    public final StorageSize storageSize;

    public ClockSource(StorageSize storageSize) {
        this.storageSize = storageSize;
    }
}
