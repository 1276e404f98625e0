package unnamed;

import android.content.SharedPreferences;

/**
 * One per-user value kept in preferences under a key (such as an upload mark), cleared when a
 * different user signs in.
 */
public final class SensorRecord {
    public final SharedPreferences preferences;
    public final String key;

    public SensorRecord(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public void clear() {
        preferences.edit().remove(key).apply();
    }
}
