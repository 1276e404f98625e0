package unnamed;

import android.content.Context;

/** String resources read in a context that may be gone. */
public final class TextResources {
    private TextResources() {
    }

    /** The text of resId in context; null when there is no context (a fragment no longer attached). */
    public static String resolve(int resId, Context context) {
        return context != null ? context.getString(resId) : null;
    }
}
