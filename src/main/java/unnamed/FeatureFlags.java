package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which features are switched on. The app configuration sets them (setEnabled); a feature never
 * set is off.
 */
public final class FeatureFlags {
    static final String FILE = "feature_flags";

    private final SharedPreferences preferences;

    public FeatureFlags(Context context) {
        this.preferences = context.getSharedPreferences(context.getPackageName() + "_" + FILE, Context.MODE_PRIVATE);
    }

    public boolean isEnabled(FeatureFlag flag) {
        return preferences.getBoolean(flag.name(), false);
    }

    public void setEnabled(FeatureFlag flag, boolean enabled) {
        preferences.edit().putBoolean(flag.name(), enabled).apply();
    }
}
