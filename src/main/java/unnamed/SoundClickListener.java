/*
 * Opens the alarm sound picker from the low/high glucose alarm settings screen, sending that
 * screen's menuItem as the MenuItem extra of the intent.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.torvodor.app.ui.alarm.activity.AlarmGlucoseSettingsActivity;
import com.torvodor.app.ui.alarm.activity.AlarmSetupGlucoseSoundActivity;

/**
 * Click on the sound row of a low/high alarm (kind 0, target AlarmGlucoseSettingsActivity): opens
 * the sound picker for that alarm.
 */
public final class SoundClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SoundClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Only kind 0 is handled; any other kind throws before target is used.
        if (kind != 0) {
            throw new IllegalStateException("Unknown click kind " + kind);
        }
        // Throws ClassCastException when target is any other object.
        AlarmGlucoseSettingsActivity activity = (AlarmGlucoseSettingsActivity) target;
        Intent intent = new Intent(activity, AlarmSetupGlucoseSoundActivity.class)
                .putExtra("MenuItem", activity.menuItem);
        Logger2.log("StartingActvity: %s", intent);
        activity.startActivity(intent);
    }
}
