package unnamed

import android.content.Context
import org.joda.time.LocalDate
import org.joda.time.LocalTime

/** DateFormatter's date and time formats under the names the logbook detail uses. */
object DateUtils {
    @JvmStatic
    fun formatDate(context: Context, date: LocalDate?, flags: Int): String = DateFormatter.format(context, date, flags)

    @JvmStatic
    fun formatTime(context: Context, time: LocalTime?, flags: Int): String = DateFormatter.format(context, time, flags)
}
