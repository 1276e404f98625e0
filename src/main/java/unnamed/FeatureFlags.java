package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvodor.app.core.App;

/**
 * Which features are switched on: the downloaded app configuration switches each one by an entry
 * named after the flag (ConfigStore.isEnabled). A switch stored here (setEnabled) wins over it; a
 * feature neither stored nor in the configuration is off.
 */
public final class FeatureFlags {
    static final String FILE = "feature_flags";

    private final SharedPreferences preferences;

    public FeatureFlags(Context context) {
        this.preferences = context.getSharedPreferences(context.getPackageName() + "_" + FILE, Context.MODE_PRIVATE);
    }

    public boolean isEnabled(FeatureFlag flag) {
        return preferences.getBoolean(flag.name(), App.configuration != null && App.configuration.isEnabled(flag));
    }

    public void setEnabled(FeatureFlag flag, boolean enabled) {
        preferences.edit().putBoolean(flag.name(), enabled).apply();
    }
}
