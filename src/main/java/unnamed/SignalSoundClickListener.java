/*
 * Opens the alarm sound picker from the signal loss settings screen, sending that screen's
 * menuItem as the MenuItem extra of the intent.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.torvodor.app.ui.alarm.activity.AlarmSetupGlucoseSoundActivity;
import com.torvodor.app.ui.alarm.activity.AlarmSignalLossSettingsActivity;

/**
 * Click on the sound row of the signal loss alarm (kind 2, target AlarmSignalLossSettingsActivity):
 * opens the sound picker for it.
 */
public final class SignalSoundClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SignalSoundClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Only kind 2 is handled; any other kind throws before target is touched, so a listener
        // built with the wrong kind fails here.
        if (kind != 2) {
            throw new IllegalStateException("Unknown click kind " + kind);
        }
        // Throws ClassCastException when target is any other object.
        AlarmSignalLossSettingsActivity activity = (AlarmSignalLossSettingsActivity) target;
        Intent intent = new Intent(activity, AlarmSetupGlucoseSoundActivity.class)
                .putExtra("MenuItem", activity.menuItem);
        Logger2.log("StartingActvity: %s", intent);
        activity.startActivity(intent);
    }
}
