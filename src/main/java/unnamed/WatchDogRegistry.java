package unnamed;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/** The app's watchdogs, by the action their bark intents carry. */
public final class WatchDogRegistry {
    public final Context context;
    public final ConcurrentHashMap<String, WatchDogBase> watchDogs = new ConcurrentHashMap<>();

    public WatchDogRegistry(Context context) {
        this.context = context;
    }

    /** The watchdog whose bark intent carries action, or null. */
    public WatchDogBase get(String action) {
        return action == null ? null : watchDogs.get(action);
    }
}
