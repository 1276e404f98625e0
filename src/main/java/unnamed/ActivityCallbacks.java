/*
 * Follows the app's activities through lifecycle callbacks: the one resumed and how many are
 * started, with each changing callback and both getters synchronized on this instance. The started
 * count rises in onActivityStarted and falls in onActivityStopped, so the app counts as in the
 * foreground while it is above zero. The resumed activity is held weakly, so holding it does not
 * keep a finished activity in memory.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Follows the app's activities: the one in front and how many are started. */
public final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private int startedCount;

    public synchronized Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public synchronized boolean isInForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger2.debug("Activity created: %s", activity.getClass().getSimpleName());
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is the one held, so a pause of another activity
        // leaves the current one in place.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // The floor at zero keeps a stop whose start was never counted from making the count
        // negative.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger2.debug("Activity destroyed: %s", activity.getClass().getSimpleName());
    }
}
