package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's glucose alarm settings, kept in their own preferences file. Glucose values are in
 * mg/dL, 0 meaning "not set" (the default threshold of ThresholdKey applies). A sound index of 0
 * is the app's own tone, any other the system's default notification sound.
 */
public class AlarmSettings {
    static final String PREFERENCES = "alarm_settings";

    public boolean lowGlucoseEnabled;
    public boolean highGlucoseEnabled;
    public boolean signalLossEnabled;
    /** Whether the phone's bluetooth is on, which streaming alarms need. */
    public boolean bluetoothEnabled;
    public float lowValue;
    public float highValue;
    public int lowSoundIndex;
    public int highSoundIndex;
    public int signalLossSoundIndex;

    /** Whether the serious (fixed) low alarm and its channel are in use. */
    public static boolean isFixedLowEnabled(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean("fixed_low_enabled", true);
    }

    public static AlarmSettings load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        AlarmSettings settings = new AlarmSettings();
        settings.lowGlucoseEnabled = prefs.getBoolean("low_enabled", false);
        settings.highGlucoseEnabled = prefs.getBoolean("high_enabled", false);
        settings.signalLossEnabled = prefs.getBoolean("signal_loss_enabled", false);
        settings.bluetoothEnabled = prefs.getBoolean("bluetooth_enabled", true);
        settings.lowValue = prefs.getFloat("low_value", 0f);
        settings.highValue = prefs.getFloat("high_value", 0f);
        settings.lowSoundIndex = prefs.getInt("low_sound", 0);
        settings.highSoundIndex = prefs.getInt("high_sound", 0);
        settings.signalLossSoundIndex = prefs.getInt("signal_loss_sound", 0);
        return settings;
    }

    public void save(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("low_enabled", lowGlucoseEnabled)
                .putBoolean("high_enabled", highGlucoseEnabled)
                .putBoolean("signal_loss_enabled", signalLossEnabled)
                .putBoolean("bluetooth_enabled", bluetoothEnabled)
                .putFloat("low_value", lowValue)
                .putFloat("high_value", highValue)
                .putInt("low_sound", lowSoundIndex)
                .putInt("high_sound", highSoundIndex)
                .putInt("signal_loss_sound", signalLossSoundIndex)
                .apply();
    }

    /** The low threshold in force, in mg/dL. */
    public float lowThreshold() {
        return lowValue != 0f ? lowValue : ThresholdKey.LowAlarmDefaultThreshold.value;
    }

    /** The high threshold in force, in mg/dL. */
    public float highThreshold() {
        return highValue != 0f ? highValue : ThresholdKey.HighAlarmDefaultThreshold.value;
    }
}
