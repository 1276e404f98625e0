package unnamed;

/** An event of a result stream: the outcome of the work it reports. */
public final class ResultEvent {
    public final Outcome outcome;

    public ResultEvent(Outcome outcome) {
        this.outcome = outcome;
    }
}
