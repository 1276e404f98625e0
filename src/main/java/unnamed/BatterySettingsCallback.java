package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Dialog button that opens the system's battery optimization settings, where the app can be let
 * run in the background.
 */
public class BatterySettingsCallback implements Function2<DialogInterface, Integer, Unit> {
    public final AlarmsPresenter presenter;

    public BatterySettingsCallback(AlarmsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Unit invoke(DialogInterface dialog, Integer which) {
        dialog.dismiss();
        if (presenter.activity != null) {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            Logger2.log("StartingActvity: %s", intent);
            presenter.activity.startActivity(intent);
        }
        return Unit.INSTANCE;
    }
}
