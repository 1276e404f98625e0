package unnamed

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/** How a locale writes times of day. */
class TimeFormatLocale(private val locale: Locale) {

    /** Whether the locale's short 12-hour time puts the AM/PM marker before the hour, as in "am 3". */
    fun isAmPmBeforeHour(): Boolean {
        val pattern = (DateFormat.getTimeInstance(DateFormat.SHORT, locale) as? SimpleDateFormat)?.toPattern()
            ?: return false
        val marker = pattern.indexOf('a')
        val hour = pattern.indexOfFirst { it == 'h' || it == 'K' || it == 'H' || it == 'k' }
        return marker >= 0 && hour >= 0 && marker < hour
    }

    companion object {
        /** The locale the device is set to now */
        @JvmStatic
        val current: TimeFormatLocale
            get() = TimeFormatLocale(Locale.getDefault())
    }
}
