package unnamed;

import android.view.View;

import com.torvodor.app.ui.alarm.activity.AlarmSignalLossSettingsActivity;

/**
 * Click on the "override Do Not Disturb" row of the signal loss alarm (kind 3, target
 * AlarmSignalLossSettingsActivity): opens the system settings of its notification channel, asking
 * first for the storage access the alarm sounds need where the system wants it.
 */
public final class ClickListenerWrapper implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListenerWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        if (kind != 3) {
            throw new IllegalStateException("Unknown click kind " + kind);
        }
        AlarmSignalLossSettingsActivity activity = (AlarmSignalLossSettingsActivity) target;
        AppPreferences.Companion.requestStoragePermissions(activity, activity, activity.getPackageName(),
                activity.menuItem.resolveMenuName(activity));
    }
}
