package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvodor.app.core.App;

/** Settings that the app's start writes: user id, alarm switches, agreement and consent states. */
public final class AppSettings {
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_ALARMS_PENDING = "alarms_pending";
    public static final String KEY_ALARMS_ENABLED = "alarms_enabled";
    public static final String KEY_HIPAA_STATUS = "hipaa_acceptance_status";
    public static final String KEY_RWE_STATUS = "rwe_acceptance_status";

    private AppSettings() {
    }

    /** A null id removes the stored one. */
    public static void saveUserId(Context context, String userId) {
        SharedPreferences.Editor editor = PreferenceEditors.getEditor(context, false);
        if (editor == null) {
            return;
        }
        if (userId == null) {
            editor.remove(KEY_USER_ID);
        } else {
            editor.putString(KEY_USER_ID, userId);
        }
        editor.apply();
    }

    public static void setAlarmsPending(Context context, boolean pending) {
        SharedPreferences.Editor editor = PreferenceEditors.getEditor(context, false);
        if (editor != null) {
            editor.putBoolean(KEY_ALARMS_PENDING, pending);
            editor.apply();
        }
    }

    public static void setAlarmsEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceEditors.getEditor(context, false);
        if (editor != null) {
            editor.putBoolean(KEY_ALARMS_ENABLED, enabled);
            editor.apply();
        }
    }

    /** Back to ExitState.NONE, in storage and in the app's tracker. */
    public static void resetAgreementState(Context context) {
        if (App.activityTracker != null) {
            App.activityTracker.setExitState(ExitState.NONE);
            return;
        }
        SharedPreferences.Editor editor = PreferenceEditors.getEditor(context, false);
        if (editor != null) {
            editor.putInt(ActivityTracker.KEY_EXIT_STATE, ExitState.NONE.ordinal());
            editor.apply();
        }
    }

    /** Stores state as the HIPAA consent status unless a status is already stored. */
    public static void initHipaaConsent(Context context, ConsentState state, ConsentTracker analytics) {
        initConsent(context, KEY_HIPAA_STATUS, state);
    }

    /**
     * Stores state as the RWE consent status unless a status is already stored, and reports the
     * stored status as the "consent_rwe" user property ("true" accepted, "false" declined,
     * "(not set)" otherwise).
     */
    public static void initRweConsent(Context context, ConsentState state, ConsentTracker analytics) {
        ConsentState stored = initConsent(context, KEY_RWE_STATUS, state);
        if (analytics != null) {
            String value = stored == ConsentState.ACCEPTED ? "true" : stored == ConsentState.DECLINED ? "false" : "(not set)";
            analytics.setUserProperty("consent_rwe", value);
        }
    }

    private static ConsentState initConsent(Context context, String key, ConsentState state) {
        SharedPreferences preferences = PreferenceEditors.getPreferences(context, false);
        if (preferences == null) {
            return state;
        }
        String stored = preferences.getString(key, null);
        if (stored == null) {
            preferences.edit().putString(key, state.name()).apply();
            return state;
        }
        try {
            return ConsentState.valueOf(stored);
        } catch (IllegalArgumentException e) {
            return state;
        }
    }
}
