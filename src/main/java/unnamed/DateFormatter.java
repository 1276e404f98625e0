package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Dates and times as text: with the system's date flags (android.text.format.DateUtils) for the
 * screens, or with a fixed pattern for log lines.
 */
public final class DateFormatter {
    private final String pattern;

    public DateFormatter(String pattern) {
        this.pattern = pattern;
    }

    public String formatDate(Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public String formatMillis(long millis) {
        return formatDate(new Date(millis));
    }

    /** The date with DateUtils flags; empty for null. */
    public static String format(Context context, LocalDate date, int flags) {
        if (date == null) {
            return "";
        }
        return DateUtils.formatDateTime(context, date.toDate().getTime(), flags);
    }

    /** The time of day with DateUtils flags; empty for null. */
    public static String format(Context context, LocalTime time, int flags) {
        if (time == null) {
            return "";
        }
        return DateUtils.formatDateTime(context, time.toDateTimeToday().getMillis(), flags);
    }
}
