// Stand-in for the local event store of the analytics transport library (not served by a registry):
// only the members the app's merged callbacks call.
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The store's metrics for an upload: window, dropped events per source, storage, namespace. */
public final class EventStoreState {
    public static final class Builder {
        public TimeWindow window;
        public final List<EventBatch> sourceMetrics = new ArrayList<>();
        public ClockSource globalMetrics;
        public String namespace = "";
    }

    public final TimeWindow window;
    public final List<EventBatch> sourceMetrics;
    public final ClockSource globalMetrics;
    public final String namespace;

    public EventStoreState(TimeWindow window, List<EventBatch> sourceMetrics, ClockSource globalMetrics, String namespace) {
        this.window = window;
        this.sourceMetrics = sourceMetrics;
        this.globalMetrics = globalMetrics;
        this.namespace = namespace;
    }
}
