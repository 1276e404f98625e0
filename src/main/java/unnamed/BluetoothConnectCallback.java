package unnamed;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Dialog button that asks the user for the bluetooth connect permission the streaming alarms need.
 */
public class BluetoothConnectCallback implements Function2<DialogInterface, Integer, Unit> {
    public static final int REQUEST_CODE = 4731;

    public final AlarmsPresenter presenter;

    public BluetoothConnectCallback(AlarmsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Unit invoke(DialogInterface dialog, Integer which) {
        dialog.dismiss();
        AppPreferences.Companion.requestBluetoothConnect(presenter.activity, REQUEST_CODE);
        return Unit.INSTANCE;
    }
}
