package unnamed;

import android.content.DialogInterface;

/**
 * Hears that the screen's alarms dialog went away: the screen keeps no dialog then, so the next
 * change of the alarms' state may show a new one.
 */
public class PresenterListener implements DialogInterface.OnDismissListener {
    public final AlarmsStateAwareActivity activity;

    public PresenterListener(AlarmsStateAwareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.pendingDialog = null;
    }
}
