/*
 * Static helpers map a level code from 1 to 7 to a background color, a text color or a name, and
 * classify a second code from 1 to 4 as alert or critical. The class also builds a
 * ContextComponent from a component container.
 */
package unnamed;

import android.content.Context;

import com.freestylelibre.app.es.R;

public final class ThemeColorHelper implements ComponentFactory {
    /**
     * Appends the number's decimal form, e.g. ("id", 42) gives "id42".
     */
    public static String formatKey(String str, long j) {
        return str + j;
    }
    /**
     * Code 1 returns 0, meaning no color resource. Codes outside 1 to 7 throw a
     * NullPointerException.
     */
    public static int levelColor(int i) {
        switch (i) {
            case 1:
                return 0;
            case 2:
                return R.color.black;
            case 3:
                return R.color.theme_glucose_low;
            case 4:
                return R.color.theme_glucose_warn;
            case 5:
                return R.color.theme_glucose_ok;
            case 6:
                return R.color.theme_glucose_warn;
            case 7:
                return R.color.theme_glucose_high;
            default:
                throw null;

        }
    }
    public static String formatLabel(String str, androidx.fragment.app.Fragment fragment, String str2) {
        return str + fragment + str2;
    }
    /**
     * Only codes 2 and 4 are alerts, and codes outside 1 to 4 throw.
     */
    public static boolean isAlert(int i) {
        if (i == 1) {
            return false;
        }
        if (i == 2) {
            return true;
        }
        if (i != 3) {
            if (i == 4) {
                return true;
            }
            throw null;
        }
        return false;
    }
    /**
     * Codes 3 and 4 are critical and 1 and 2 are not; any other code throws.
     */
    public static boolean isCritical(int i) {
        if (i == 1) {
            return false;
        }
        if (i == 2) {
            return false;
        }
        if (i != 3) {
            if (i == 4) {
                return true;
            }
            throw null;
        }
        return true;
    }

    public static int levelTextColor(int i) {
        switch (i) {
            case 1:
                return R.color.black;
            case 2:
                return R.color.black;
            case 3:
                return R.color.white;
            case 4:
                return R.color.black;
            case 5:
                return R.color.black;
            case 6:
                return R.color.black;
            case 7:
                return R.color.white;
            default:
                throw null;
        }
    }
    /**
     * Unlike the color helpers, an unknown code returns the string "null" instead of throwing.
     */
    public static String levelName(int i) {
        switch (i) {
            case 1:
                return "NONE";
            case 2:
                return "NEW_SENSOR";
            case 3:
                return "VERY_LOW";
            case 4:
                return "LOW";
            case 5:
                return "NORMAL";
            case 6:
                return "HIGH";
            case 7:
                return "VERY_HIGH";
            default:
                return "null";
        }
    }

    @Override
    public final Object create(ComponentContainer container) {
        // Pulls the context, the AppConfig key, all ValueConverter instances and a provider for
        // PublisherService from the container.
        return new ContextComponent(container.get(Context.class), container.get(AppConfig.class).getKey(), container.getAll(ValueConverter.class), container.getProvider(PublisherService.class));
    }

}
