package unnamed;

import android.view.View;

import com.torvodor.app.ui.alarm.activity.AlarmGlucoseSettingsActivity;

/**
 * Click on the "override Do Not Disturb" row of a low/high alarm (kind 3, target
 * AlarmGlucoseSettingsActivity): opens the system settings of that alarm's notification channel,
 * asking first for the storage access the alarm sounds need where the system wants it.
 */
public final class DndClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DndClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        if (kind != 3) {
            throw new IllegalStateException("Unknown click kind " + kind);
        }
        AlarmGlucoseSettingsActivity activity = (AlarmGlucoseSettingsActivity) target;
        AppPreferences.Companion.requestStoragePermissions(activity, activity, activity.getPackageName(),
                activity.menuItem.resolveMenuName(activity));
    }
}
