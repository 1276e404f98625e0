// Stand-in for the local event store of the analytics transport library (not served by a registry):
// only the members the app's merged callbacks call.
package unnamed;

/** Bytes the store uses and the most it may use. */
public final class StorageSize {
    public final long currentBytes;
    public final long maxBytes;

    public StorageSize(long currentBytes, long maxBytes) {
        this.currentBytes = currentBytes;
        this.maxBytes = maxBytes;
    }
}
