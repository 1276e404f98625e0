// Stand-in for the local event store of the analytics transport library (not served by a registry):
// only the members the app's merged callbacks call.
package unnamed;

import java.util.List;

/** The dropped events of one log source. */
public final class EventBatch {
    public static final int DEFAULT_COUNT = 0;

    public final String source;
    public final List<DroppedEvent> droppedEvents;

    public EventBatch(String source, List<DroppedEvent> droppedEvents) {
        this.source = source;
        this.droppedEvents = droppedEvents;
    }
}
