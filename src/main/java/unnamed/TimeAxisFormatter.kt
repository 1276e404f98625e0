/*
 * Turns graph x-axis values into hour labels in the given zone: each value is rounded to the
 * nearest hour, and only multiples of three hours get a label, with other hours returning an empty
 * string. The 24-hour form is used when the resource flag or the device setting asks for it;
 * otherwise the 12-hour form depends on the length of the AM/PM markers.
 */
package unnamed

import android.content.Context
import android.text.format.DateFormat

import com.freestylelibre.app.es.R

import java.text.SimpleDateFormat
import java.util.Locale

import org.joda.time.DateTimeZone

class TimeAxisFormatter(
    private val context: Context,
    private val timeZone: DateTimeZone
) : AxisLabelFormatter {

    private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val timeFormat12Hr: SimpleDateFormat = SimpleDateFormat(if (TimeFormatLocale.current.isAmPmBeforeHour()) "ah" else "ha", Locale.getDefault())
    private val hourFormat: SimpleDateFormat = SimpleDateFormat("h", Locale.getDefault())
    private val amPmFormat: SimpleDateFormat = SimpleDateFormat("a", Locale.getDefault())

    init {
        timeFormat.timeZone = timeZone.toTimeZone()
        timeFormat12Hr.timeZone = timeZone.toTimeZone()
        amPmFormat.timeZone = timeZone.toTimeZone()
        hourFormat.timeZone = timeZone.toTimeZone()
    }

    override fun formatLabel(graphTime: Float): String {
        // Graph time is in seconds from a fixed base; convert to epoch milliseconds
        var time = org.joda.time.DateTime((graphTime.toLong() + 1546329600) * 1000, timeZone)
        // Only minutes above 30 round up, so 14:31 becomes 15:00 and 14:30 stays 14:00; seconds
        // are not considered.
        if (time.minuteOfHour > 30) {
            time = time.plusMinutes(60 - time.minuteOfHour)
        }
        time = time.withMinuteOfHour(0).withSecondOfMinute(0)
        return if (time.hourOfDay % 3 != 0) {
            // Only display labels for every 3 hours
            ""
        } else if (context.resources.getBoolean(R.bool.force24HourTimes) || DateFormat.is24HourFormat(context)) {
            timeFormat.format(time.toDate())
        } else {
            // Use the compact 12-hour pattern only when the AM/PM markers are short
            if (amPmFormat.format(time.withTimeAtStartOfDay().toDate()).length <= 2
                && amPmFormat.format(DateTimeUtils.toNoon(time).toDate()).length <= 2) {
                timeFormat12Hr.format(time.toDate()).lowercase(Locale.getDefault())
            } else {
                "${hourFormat.format(time.toDate())}${if (time.hourOfDay < 12) "am" else "pm"}"
            }
        }
    }
}
