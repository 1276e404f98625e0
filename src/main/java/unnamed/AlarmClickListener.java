/*
 * Handles taps on the alarm settings screens. For a low or high glucose alarm it builds a wheel of
 * the allowed levels, preselects the level nearest the stored threshold and saves the one picked.
 * For the signal loss row it flips the switch on the screen, stores the new state and reports it
 * to analytics. Target is cast to the screen type that kind expects, so a wrong pairing throws
 * ClassCastException on the first tap, not at construction.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import com.freestylelibre.app.es.R;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.ui.alarm.activity.AlarmGlucoseSettingsActivity;
import com.torvodor.app.ui.alarm.activity.AlarmSignalLossSettingsActivity;

/**
 * Clicks on the alarm settings screens; kind picks the action and the type target must have:
 * 2 the glucose level of a low/high alarm (AlarmGlucoseSettingsActivity), 3 the signal loss alarm
 * on/off row (AlarmSignalLossSettingsActivity).
 */
public final class AlarmClickListener implements View.OnClickListener {
    /** Choices of the low alarm level, mg/dL. */
    static final int LOW_MIN = 60, LOW_MAX = 100, LOW_STEP = 1;
    /** Choices of the high alarm level, mg/dL. */
    static final int HIGH_MIN = 120, HIGH_MAX = 400, HIGH_STEP = 10;

    /**
     * Read on every click. Any value other than 2 or 3 reaches the default branch and throws.
     */
    public final int kind;
    /**
     * Kept as a plain Object and cast only in onClick, so the constructor accepts any screen.
     */
    public final Object target;

    public AlarmClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2: {
                AlarmGlucoseSettingsActivity activity = (AlarmGlucoseSettingsActivity) target;
                final boolean low = activity.isLowAlarm;
                // Low gives the range 60 to 100 in steps of 1, high gives 120 to 400 in steps of
                // 10, all in mg/dL.
                int min = low ? LOW_MIN : HIGH_MIN;
                int max = low ? LOW_MAX : HIGH_MAX;
                int step = low ? LOW_STEP : HIGH_STEP;
                float current = low ? AlarmsManager.settings.lowThreshold() : AlarmsManager.settings.highThreshold();
                // Low gives (100 - 60) / 1 + 1 = 41 entries and high gives (400 - 120) / 10 + 1 =
                // 29. Both ranges divide evenly, so the last entry is exactly max.
                final int count = (max - min) / step + 1;
                String[] labels = new String[count];
                int selected = 0;
                for (int i = 0; i < count; i++) {
                    int value = min + i * step;
                    labels[i] = GlucoseStateCalculator.formatValue(value, activity.glucoseUnit) + " "
                            + activity.glucoseUnit.unitLabel(activity);
                    // Keeps the entry closest to the stored threshold. The strict < leaves the
                    // earlier entry on a tie, so a high threshold of 155 selects 150, not 160. A
                    // threshold outside the range selects the nearest end of the range.
                    if (Math.abs(value - current) < Math.abs(min + selected * step - current)) {
                        selected = i;
                    }
                }
                final NumberPicker picker = new NumberPicker(activity);
                picker.setMinValue(0);
                // The picker works on indexes 0 to count - 1, and the labels stand in for the
                // mg/dL values.
                picker.setMaxValue(count - 1);
                picker.setDisplayedValues(labels);
                // Without this, scrolling past the top entry would wrap round to the bottom one.
                picker.setWrapSelectorWheel(false);
                picker.setValue(selected);
                // These are effectively final copies, so the OK lambda can turn the picked index
                // back into a level.
                final int pickedMin = min;
                final int pickedStep = step;
                activity.dialog = new AlertDialog.Builder(activity)
                        .setTitle(low ? R.string.alarm_low_glucose : R.string.alarm_high_glucose)
                        .setView(picker)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            // Index back to mg/dL, e.g. high index 3 gives 120 + 3 * 10 = 150.
                            // Codes 3 and 2 are AlarmType.LOW_GLUCOSE and HIGH_GLUCOSE.
                            activity.alarmSettings.setAlarmThreshold(low ? 3 : 2, pickedMin + picker.getValue() * pickedStep);
                            // The screen shows the stored level as it starts, so start it again.
                            activity.recreate();
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return;
            }
            case 3: {
                AlarmSignalLossSettingsActivity activity = (AlarmSignalLossSettingsActivity) target;
                // The row toggles what the screen shows; the stored setting follows it.
                if (activity.menuItem.alarmStatus) {
                    activity.disableAlarm();
                } else {
                    activity.enableAlarm();
                }
                // Read after the toggle, so the stored value and the analytics property match what
                // the screen now shows.
                boolean isEnabled = activity.menuItem.alarmStatus;
                // Code 5 is AlarmType.SIGNAL_LOSS.
                activity.alarmSettings.setAlarmEnabled(5, isEnabled);
                activity.analytics.setUserProperty("signal_loss_alarm", isEnabled ? "on" : "off");
                return;
            }
            default:
                throw new IllegalStateException("Unknown click kind " + kind);
        }
    }
}
