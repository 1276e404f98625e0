package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Follows the whole app going to the foreground and the background (the process lifecycle) and
 * reports each change as the "app_state" user property.
 */
public final class AppLifecycleTracker implements DefaultLifecycleObserver {
    /** Set by AppComponent.inject. */
    public ConsentTracker analytics;
    private volatile boolean foreground;

    public void attach(Application application) {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        foreground = true;
        Logger2.info("App entered the foreground");
        if (analytics != null) {
            analytics.setUserProperty("app_state", "foreground");
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        foreground = false;
        Logger2.info("App entered the background");
        if (analytics != null) {
            analytics.setUserProperty("app_state", "background");
        }
    }
}
