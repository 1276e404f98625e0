package unnamed;

import android.os.Bundle;

/** One analytics event: a name and its parameters, recorded by send(). */
public class AnalyticsEvent {
    public final ConsentTracker tracker;
    public final String name;
    public final Bundle bundle = new Bundle();
    /** The same parameters, under the name the base screen uses. */
    public final Bundle params = bundle;

    public AnalyticsEvent(ConsentTracker tracker, String name) {
        this.tracker = tracker;
        this.name = name;
    }

    public AnalyticsEvent putParam(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public void send() {
        tracker.record(this);
    }

    /** send() under the name the consent and scan code use. */
    public void log() {
        send();
    }
}
