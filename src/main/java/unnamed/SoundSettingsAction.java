/*
 * Dialog click handler that closes the dialog and starts the system sound settings; it returns
 * Unit, so Kotlin code can pass it as a (DialogInterface, Int) -> Unit.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Dialog button that opens the system's sound settings.
 */
public class SoundSettingsAction implements Function2<DialogInterface, Integer, Unit> {
    public final int kind;
    public final AlarmsStateAwareActivity activity;

    public SoundSettingsAction(int kind, AlarmsStateAwareActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Unit invoke(DialogInterface dialog, Integer which) {
        // Dismissed first, so the dialog is gone when the user comes back from settings.
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
        Logger2.log("StartingActvity: %s", intent);
        activity.startActivity(intent);
        return Unit.INSTANCE;
    }
}
