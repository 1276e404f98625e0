package unnamed;

import java.util.Date;
import java.util.TimeZone;

/**
 * The time conversions the sensor library is handed: its time values are the app's own type
 * (JodaTimeAdapter: org.joda.time.DateTime), made from and turned into dates, milliseconds and
 * seconds since the start of a year, and checked for their zone.
 */
public interface TimeAdapter {
    Object fromDate(Date date, TimeZone timeZone);

    Object fromElapsedSeconds(int seconds, int year);

    Object fromMillisecondsLocal(long millis, long localMillis, TimeZone timeZone);

    Object fromMillisecondsUTC(long millis);

    Date toDate(Object time, TimeZone timeZone);

    int toElapsedSeconds(Object time, int year);

    long toMilliseconds(Object time);

    void verifyIsUTC(Object time, String message);

    void verifySameTimeZone(Object time, Object other, String message);
}
