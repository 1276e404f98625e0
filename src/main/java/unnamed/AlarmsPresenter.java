package unnamed;

import android.app.Activity;
import android.content.Context;

import com.torvodor.app.core.alarms.AlarmsManager;

/**
 * What a screen needs to tell the user why the alarms can't reach them: the screen (for its
 * dialogs), the bluetooth and alarm controllers, whether a dialog was already asked for or the
 * "alarms unavailable" one shown, the screen's name for the analytics and who hears when a dialog
 * goes away.
 */
public class AlarmsPresenter {
    public final Activity activity;
    public final Context context;
    public final BleController bleController;
    public final AlarmsManager alarmsController;
    public final boolean dialogRequested;
    public final boolean alarmsUnavailableShown;
    public final AnalyticsScreen screen;
    public final PresenterListener listener;

    public AlarmsPresenter(Activity activity, Context context, BleController bleController,
                           AlarmsManager alarmsController, boolean dialogRequested,
                           boolean alarmsUnavailableShown, AnalyticsScreen screen,
                           PresenterListener listener) {
        this.activity = activity;
        this.context = context;
        this.bleController = bleController;
        this.alarmsController = alarmsController;
        this.dialogRequested = dialogRequested;
        this.alarmsUnavailableShown = alarmsUnavailableShown;
        this.screen = screen;
        this.listener = listener;
    }
}
