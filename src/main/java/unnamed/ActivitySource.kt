package unnamed

import android.content.Intent
import java.io.Serializable

/**
 * The screen a screen was opened from, carried in the intent under "extra_activity_source". The
 * agreement, country and name/date-of-birth screens pick where Back and the next step lead by
 * the ordinal (ACCOUNT_LOGIN_ACTIVITY 4, SIGNIN 5, ACCOUNT_BENEFITS_ACTIVITY 7,
 * COUNTRY_SELECTION_ACTIVITY 9, SETTINGS_LIST_ACTIVITY 10, NAVIGATION_DRAWER_ACTIVITY 11), so the
 * order of the constants must not change.
 */
enum class ActivitySource {
    NONE,
    INIT,
    LOGIN,
    MENU,
    ACCOUNT_LOGIN_ACTIVITY,
    SIGNIN,
    LANDING,
    ACCOUNT_BENEFITS_ACTIVITY,
    APP_TOUR_ACTIVITY,
    COUNTRY_SELECTION_ACTIVITY,
    SETTINGS_LIST_ACTIVITY,
    NAVIGATION_DRAWER_ACTIVITY;

    companion object {
        const val EXTRA_ACTIVITY_SOURCE = "extra_activity_source"

        /** Puts the source into the intent (a null source removes nothing and adds null). */
        @JvmStatic
        fun withSource(intent: Intent, source: ActivitySource?): Intent =
            intent.putExtra(EXTRA_ACTIVITY_SOURCE, source as Serializable?)

        /** Adds the source to the intent (the same as withSource). */
        @JvmStatic
        fun putInto(intent: Intent, source: ActivitySource?): Intent = withSource(intent, source)

        /** Adds the source to the intent (the same as withSource). */
        @JvmStatic
        fun attach(intent: Intent, source: ActivitySource?): Intent = withSource(intent, source)

        /** The source the intent carries; NONE when it carries none. */
        @JvmStatic
        fun fromIntent(intent: Intent?): ActivitySource =
            intent?.getSerializableExtra(EXTRA_ACTIVITY_SOURCE) as? ActivitySource ?: NONE
    }
}
