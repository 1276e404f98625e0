package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvodor.app.core.App;

/** Receives a watchdog's bark alarm and hands it to the watchdog registered for its action. */
public final class WatchDogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        App app = App.fromContext(context);
        if (app == null) {
            return;
        }
        WatchDogBase watchDog = app.watchDogRegistry.get(intent.getAction());
        if (watchDog == null) {
            Logger2.warn("[WatchDog] No watchdog for %s", intent.getAction());
            return;
        }
        Logger2.info("[WatchDog] %s barks", intent.getAction());
        watchDog.bark("alarm");
    }
}
