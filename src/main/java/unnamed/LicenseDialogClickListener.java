/*
 * Dialog button callback for the license check screen; kind chooses the action when it is invoked.
 * It always returns null.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.torvodor.app.ui.common.BaseActivity;
import com.torvodor.app.ui.common.LicenseCheckActivity;

import kotlin.jvm.functions.Function2;

public final class LicenseDialogClickListener implements Function2<Object, Object, Object> {

  public final int kind;
  public final BaseActivity activity;

  public LicenseDialogClickListener(final BaseActivity activity, final int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  // Kind 0 opens the NFC settings; any other kind closes the license check screen.
  @Override
  public final Object invoke(Object dialog, Object which) {
    switch (kind) {
      case 0:
        DialogInterface dialogInterface = (DialogInterface) dialog;
        // The dialog is dismissed before the settings screen is started.
        dialogInterface.dismiss();
        activity.startActivity(new Intent("android.settings.NFC_SETTINGS"));
        return null;
      default:
        // Any non-zero kind requires the activity to be a LicenseCheckActivity; otherwise this
        // cast throws ClassCastException.
        LicenseCheckActivity licenseCheckActivity = (LicenseCheckActivity) activity;
        licenseCheckActivity.finish();
        return null;
    }
  }
}
