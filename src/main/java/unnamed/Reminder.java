package unnamed;

import org.joda.time.DateTime;

/**
 * A reminder the user set: a timer or an alarm at a time of day.
 */
public interface Reminder {
    boolean isEnabled();

    /** When it next goes off; null when it is not planned. */
    DateTime getNextTrigger();
}
