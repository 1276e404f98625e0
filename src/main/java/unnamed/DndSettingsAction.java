/*
 * Closes the dialog a button was pressed on, then asks AppPreferences to open the Do-Not-Disturb
 * tutorial for the activity given at construction.
 */
package unnamed;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Dialog button that leads to the Do-Not-Disturb access tutorial.
 */
public class DndSettingsAction implements Function2<DialogInterface, Integer, Unit> {
    public final AlarmsStateAwareActivity activity;
    public final int kind;

    public DndSettingsAction(AlarmsStateAwareActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Unit invoke(DialogInterface dialog, Integer which) {
        // The dialog is closed first, so it is gone before the tutorial opens.
        dialog.dismiss();
        AppPreferences.Companion.openDoNotDisturbTutorial(activity);
        return Unit.INSTANCE;
    }
}
