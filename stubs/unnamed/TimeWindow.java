// Stand-in for the local event store of the analytics transport library (not served by a registry):
// only the members the app's merged callbacks call.
package unnamed;

/** The span the metrics cover: from the last metrics upload to now (ms). */
public final class TimeWindow {
    public final long startMs;
    public final long endMs;

    public TimeWindow(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
