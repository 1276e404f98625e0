package unnamed;

/** An analytics event as the consent and account code name it; ConsentTracker hands these out. */
public class ConsentEvent extends AnalyticsEvent {
    public ConsentEvent(ConsentTracker tracker, String name) {
        super(tracker, name);
    }
}
