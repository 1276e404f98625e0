package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.torvodor.app.BuildConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's usage analytics: user properties and events. No analytics service is built in, so
 * events go to the app's log and stay in memory (the last 100). With analytics switched off in the
 * build, createEvent gives null and nothing is recorded.
 */
public class ConsentTracker {
    private static final int MAX_EVENTS = 100;

    public final Context context;
    private final Map<String, String> userProperties = new LinkedHashMap<>();
    private final List<AnalyticsEvent> events = new ArrayList<>();

    public ConsentTracker(Context context) {
        this.context = context;
    }

    /** A new event named name; nothing is recorded until its send(). */
    public ConsentEvent createEvent(String name) {
        if (!BuildConfig.ENABLE_ANALYTICS) {
            return null;
        }
        return new ConsentEvent(this, name);
    }

    /** createEvent under the name the base screen and the scan screen use. */
    public ConsentEvent event(String name) {
        return createEvent(name);
    }

    /** setUserProperty under the name the base screen and the alarm service use. */
    public void setProperty(String name, String value) {
        setUserProperty(name, value);
    }

    public synchronized void setUserProperty(String name, String value) {
        if (!BuildConfig.ENABLE_ANALYTICS) {
            return;
        }
        userProperties.put(name, value);
        Logger2.debug("[Analytics] user property %s = %s", name, value);
    }

    public synchronized String getUserProperty(String name) {
        return userProperties.get(name);
    }

    public synchronized List<AnalyticsEvent> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    synchronized void record(AnalyticsEvent event) {
        events.add(event);
        if (events.size() > MAX_EVENTS) {
            events.remove(0);
        }
        Logger2.debug("[Analytics] event %s %s", event.name, event.bundle);
    }
}
