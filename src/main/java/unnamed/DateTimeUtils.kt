package unnamed

import org.joda.time.DateTime

object DateTimeUtils {
    /** Noon of the time's day, in its zone. */
    @JvmStatic
    fun toNoon(time: DateTime): DateTime = time.withTimeAtStartOfDay().withHourOfDay(12)
}
