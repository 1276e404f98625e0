package unnamed;

import android.content.Context;

/**
 * Word that the reminders were planned again (their wakeup is set), sent by the reminder service.
 */
public class ReminderNotification {
    public final Context source;

    public ReminderNotification(Context source) {
        this.source = source;
    }
}
