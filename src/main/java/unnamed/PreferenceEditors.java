package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's two preference stores: the plain one, and the secure one that holds the user token.
 * Both are private to the app. A null context gives null.
 */
public final class PreferenceEditors {

    private PreferenceEditors() {
    }

    public static SharedPreferences getPreferences(Context context, boolean secure) {
        if (context == null) {
            return null;
        }
        String name = context.getPackageName();
        if (secure) {
            name = name + "_secure";
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context, boolean secure) {
        SharedPreferences preferences = getPreferences(context, secure);
        return preferences == null ? null : preferences.edit();
    }

    /** getEditor under the name the pen consent screen calls. */
    public static SharedPreferences.Editor edit(Context context, boolean secure) {
        return getEditor(context, secure);
    }

    /** The web screen showing the pen user guide (the pen help list). */
    public static android.content.Intent penGuideIntent(Context context) {
        return new android.content.Intent(context, com.torvodor.app.ui.common.WebViewActivity.class)
                .setAction("showInsulinPenUserGuide");
    }
}
