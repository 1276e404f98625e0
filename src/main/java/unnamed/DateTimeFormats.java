package unnamed;

import android.content.Context;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/** DateFormatter's date and time formats under the name the note screen uses. */
public final class DateTimeFormats {
    private DateTimeFormats() {
    }

    public static String format(Context context, LocalDate date, int flags) {
        return DateFormatter.format(context, date, flags);
    }

    public static String format(Context context, LocalTime time, int flags) {
        return DateFormatter.format(context, time, flags);
    }
}
