package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.freestylelibre.app.es.R;
import com.torvodor.app.core.App;
import com.torvodor.app.services.SensorAlarmService;
import com.torvodor.app.ui.HomeActivity;

/**
 * Runs when a scan error dialog is dismissed. It logs the title, may open the home screen, clears
 * the sensor-ready notification for the terminated and removed errors, and always ends the NFC
 * scan.
 */
public final class ErrorDialogClickListener implements e21 {

  public final ScanSensorFragment owner;

  public final int titleRes;

  public final boolean goHome;

  public final Context context;

  public ErrorDialogClickListener(ScanSensorFragment owner, int titleRes,
      boolean bool, Context context) {
    this.owner = owner;
    this.titleRes = titleRes;
    this.goHome = bool;
    this.context = context;
  }

  @Override
  public final Object k(Object dialog, Object which) {
    DialogInterface dialogInterface = (DialogInterface) dialog;
    Integer integer = (Integer) which;
    String s = owner.getString(titleRes);
    String closeStr = "Dismissing error dialog, title: ";
    AppLog.log(closeStr + s);
    if (this.goHome) {
      AppLog.log("Time to go home");
      owner.startActivity(HomeActivity.getStartIntent(this.context));
    }
    if (this.titleRes == R.string.error_sensor_terminated_title ||
        this.titleRes == R.string.error_sensor_removed_title) {
      AppLog.log("Clear the sensor ready notification");
      SensorAlarmService.start(
          this.context, SensorAlarmService.buildIntent(this.context, false));
    }
    // The scan flag is cleared before the scanner closes, whichever branches ran above.
    App.nfcScanActive = false;
    owner.closeScanner();
    return null;
  }

}
