// Stand-in for the local event store of the analytics transport library (not served by a registry):
// only the members the app's merged callbacks call.
package unnamed;

/** How many events of a source were dropped, and why. */
public final class DroppedEvent {
    public enum DropReason {
        REASON_UNKNOWN, MESSAGE_TOO_OLD, CACHE_FULL, PAYLOAD_TOO_BIG, MAX_RETRIES_REACHED, INVALID_PAYLOD, SERVER_ERROR
    }

    public final long count;
    public final DropReason reason;

    public DroppedEvent(long count, DropReason reason) {
        this.count = count;
        this.reason = reason;
    }
}
