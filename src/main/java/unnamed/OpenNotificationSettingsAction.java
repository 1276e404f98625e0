/*
 * Implements Kotlin's (DialogInterface, Int) -> Unit function type from Java. A click closes the
 * dialog, then asks the activity to open the settings.
 */
package unnamed;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Dialog button that opens the system's notification settings of the app.
 */
public class OpenNotificationSettingsAction implements Function2<DialogInterface, Integer, Unit> {
    public final int kind;
    public final AlarmsStateAwareActivity activity;

    public OpenNotificationSettingsAction(int kind, AlarmsStateAwareActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Unit invoke(DialogInterface dialog, Integer which) {
        dialog.dismiss();
        activity.openNotificationSettings();
        // A Java implementation of a Unit-returning Kotlin function must return Unit.INSTANCE
        // explicitly.
        return Unit.INSTANCE;
    }
}
