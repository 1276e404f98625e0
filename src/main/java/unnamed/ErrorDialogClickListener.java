/*
 * Kotlin two-argument callback that runs when a scan error dialog is dismissed. It logs the dialog
 * title, can open the home screen, and restarts the sensor alarm service for the sensor-terminated
 * and sensor-removed titles. It then clears the global NFC scan flag and closes the owner's
 * scanner. The dialog and button arguments are ignored.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.freestylelibre.app.es.R;
import com.torvodor.app.core.App;
import com.torvodor.app.services.SensorAlarmService;
import com.torvodor.app.ui.HomeActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ErrorDialogClickListener implements Function2<DialogInterface, Integer, Unit> {

  public final ScanSensorFragment owner;

  public final int titleRes;

  public final boolean goHome;

  public final Context context;

  public ErrorDialogClickListener(ScanSensorFragment owner, int titleRes,
      boolean goHome, Context context) {
    this.owner = owner;
    this.titleRes = titleRes;
    this.goHome = goHome;
    this.context = context;
  }

  @Override
  public final Unit invoke(DialogInterface dialog, Integer which) {
    Logger2.log("Dismissing error dialog, title: " + owner.getString(titleRes));
    if (this.goHome) {
      Logger2.log("Time to go home");
      owner.startActivity(HomeActivity.getStartIntent(this.context));
    }
    // Only these two titles restart the alarm service, with an intent built with false.
    if (this.titleRes == R.string.error_sensor_terminated_title ||
        this.titleRes == R.string.error_sensor_removed_title) {
      Logger2.log("Clear the sensor ready notification");
      SensorAlarmService.start(
          this.context, SensorAlarmService.newIntent(this.context, false));
    }
    // This runs on every dismissal, after any navigation.
    App.nfcScanActive = false;
    owner.closeScanner();
    // Unit stands in Kotlin for a void return.
    return Unit.INSTANCE;
  }

}
