package unnamed;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Date and time helpers on the app's clock.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** The clock's current time in the clock's time zone. */
    public static DateTime now(TimeOsFunctions clock) {
        return new DateTime(clock.getCurrentTime().getTime(), DateTimeZone.forTimeZone(clock.getTimeZone()));
    }

    /** Compares the UTC offsets two times are in (logbook): 0 when they are the same. */
    public static int compareTimeZones(DateTime first, DateTime second) {
        return Integer.compare(first.getZone().getOffset(first), second.getZone().getOffset(second));
    }
}
