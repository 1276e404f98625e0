/*
 * Maps a stored Long to a consent state and decides whether a consent prompt should show, based on
 * configuration tags and a caller-supplied predicate.
 */
package unnamed

import com.torvodor.app.core.App

enum class ConsentState {
    NOT_SET,
    EMPTY,
    ACCEPTED,
    DECLINED;

    companion object Lookup {

        /**
         * The value -1 gives EMPTY and 0 gives DECLINED. Any other value, such as 1 or 7, gives
         * ACCEPTED, so NOT_SET is never returned from here.
         */
        fun fromValue(value: Long): ConsentState {
            return when (value) {
                -1L -> EMPTY
                0L -> DECLINED
                else -> ACCEPTED
            }
        }

        fun showConsentIfNeeded(title: String,
                                value: StoredValue<Long>?,
                                shouldDisplay: (ConsentState) -> Boolean,
                                vararg features: ConfigTag): Boolean {
            // all() on an empty vararg is true, so a call with no tags skips the configuration
            // check.
            val requiredFeaturesAvailable = features.all {
                App.configuration.getBoolean(it)
            }
            if (requiredFeaturesAvailable && value != null) {
                val rawConsent = value.get()
                // A missing store or a null stored value both give false without calling
                // shouldDisplay.
                if (rawConsent != null && shouldDisplay(fromValue(rawConsent))) {
                    Logger2.log("Consent display $title")
                    return true
                }
            }
            return false
        }

    }
}
