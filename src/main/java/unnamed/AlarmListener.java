package unnamed;

import androidx.annotation.Nullable;

import com.torvodor.app.core.App;

/**
 * Told by the alarm engine when an alarm is to be shown and when it has ended.
 */
public interface AlarmListener {
    /** glucoseStateInformation is the latest reading; null when there is none. */
    void triggerAlarm(App context, AlarmType type, @Nullable GlucoseStateCalculator.GlucoseInformation glucoseStateInformation);

    void clearAlarm(App context, AlarmType type);
}
