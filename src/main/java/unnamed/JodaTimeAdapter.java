/*
 * Converts between java.util dates, epoch milliseconds, seconds counted from the start of a year
 * and Joda-Time DateTime values, passing each DateTime around as a plain Object through the
 * TimeAdapter and TimeOfDayAdapter interfaces. Methods that take an Object cast it to DateTime, so
 * any other type fails with ClassCastException. The same class also acts as a Gson
 * ObjectConstructor that yields empty maps, and it offers a main-thread check.
 */
package unnamed;

import android.os.Looper;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOfDayAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

public class JodaTimeAdapter implements TimeAdapter, TimeOfDayAdapter, ObjectConstructor {

    public JodaTimeAdapter() {
    }

    public static DateTimeZone toDateTimeZone(TimeZone timeZone) {
        try {
            return DateTimeZone.forTimeZone(timeZone);
        } catch (IllegalArgumentException e) {
            // Handle custom GMT time zone defined by a raw offset
            String id = timeZone.getID();
            // Only IDs longer than bare "GMT", such as "GMT+05:30", fall back to the raw offset,
            // which leaves out daylight saving; any other ID rethrows the original exception.
            if (id.startsWith("GMT") && id.length() > 3) {
                return DateTimeZone.forOffsetMillis(timeZone.getRawOffset());
            }

            throw e;
        }
    }

    public static final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public final Object fromDate(Date date, TimeZone timeZone) {
        return new DateTime(date.getTime(), toDateTimeZone(timeZone));
    }

    @Override
    public final Object fromElapsedSeconds(int i, int i2) {
        // Counts i seconds from midnight UTC on 1 January of year i2; for example, i = 90061 gives
        // 01:01:01 on 2 January of that year.
        return new DateTime(i2, 1, 1, 0, 0, 0, 0, DateTimeZone.UTC).plusSeconds(i);
    }

    @Override
    public final Object fromMillisecondsLocal(long j, long j2, TimeZone timeZone) {
        return new DateTime(j, DateTimeZone.UTC).withZone(toDateTimeZone(timeZone));
    }

    @Override
    public final Object fromMillisecondsUTC(long j) {
        return new DateTime(j, DateTimeZone.UTC);
    }

    @Override
    public final Date toDate(Object obj, TimeZone timeZone) {
        return ((DateTime) obj).toDate();
    }

    @Override
    public final int toElapsedSeconds(Object obj, int i) {
        DateTime dateTime = (DateTime) obj;
        // Inverse of fromElapsedSeconds: the whole seconds from the start of year i in UTC up to
        // the instant, narrowed to int.
        return (int) new Duration(new DateTime(i, 1, 1, 0, 0, 0, 0, DateTimeZone.UTC), dateTime).getStandardSeconds();
    }

    @Override
    public final long toMilliseconds(Object obj) {
        // withZoneRetainFields keeps the wall-clock fields and reads them as UTC, so 10:00 at
        // +02:00 yields the millis of 10:00 UTC rather than the real instant.
        return ((DateTime) obj).withZoneRetainFields(DateTimeZone.UTC).getMillis();
    }

    @Override
    public final void verifyIsUTC(Object obj, String str) {
        // Compares zone IDs as strings, so a zone is accepted only when its ID equals UTC's.
        if (!((DateTime) obj).getZone().getID().equals(DateTimeZone.UTC.getID())) {
            throw new IllegalArgumentException(str);
        }
    }

    @Override
    public final void verifySameTimeZone(Object obj, Object obj2, String str) {
        DateTime dateTime = (DateTime) obj;
        DateTime dateTime2 = (DateTime) obj2;
        // Zones with the same offset but different IDs also fail this check.
        if (!dateTime.getZone().getID().equals(dateTime2.getZone().getID())) {
            throw new IllegalArgumentException(str);
        }
    }

    public JodaTimeAdapter(Object ignored) {
    }

    public JodaTimeAdapter(int ignored) {
        // Reading the field forces the holder class to be initialized
        Object instance = com.google.android.material.shape.ShapeAppearancePathProvider.getInstance();
    }

    @Override
    public final Object construct() {
        // Each call returns a new, empty LinkedTreeMap, which keeps keys in insertion order.
        return new LinkedTreeMap<>();
    }

    public void emit(float x, float y, PointReceiver receiver) {
        throw null;
    }
}
