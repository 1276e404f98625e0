package unnamed;

/** Counts the events the store dropped, in its metrics tables. */
public final class MetricsReporter {
    public final EventDatabase metricsStore;

    public MetricsReporter(EventDatabase metricsStore) {
        this.metricsStore = metricsStore;
    }
}
