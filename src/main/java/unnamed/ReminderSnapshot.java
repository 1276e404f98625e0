package unnamed;

import com.torvodor.app.database.AlarmEntity;
import com.torvodor.app.database.TimerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The timers and alarms as stored at one moment.
 */
public class ReminderSnapshot {
    public final List<TimerEntity> timers;
    public final List<AlarmEntity> alarms;

    public ReminderSnapshot(List<TimerEntity> timers, List<AlarmEntity> alarms) {
        this.timers = timers;
        this.alarms = alarms;
    }

    /** The enabled reminder that goes off first, or null when none is planned. */
    public Reminder nextReminder() {
        List<Reminder> all = new ArrayList<>();
        all.addAll(timers);
        all.addAll(alarms);
        Reminder next = null;
        for (Reminder reminder : all) {
            if (!reminder.isEnabled() || reminder.getNextTrigger() == null) {
                continue;
            }
            if (next == null || reminder.getNextTrigger().isBefore(next.getNextTrigger())) {
                next = reminder;
            }
        }
        return next;
    }
}
