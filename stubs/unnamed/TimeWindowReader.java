// Stand-in for the local event store of the analytics transport library (not served by a registry):
// only the members the app's merged callbacks call.
package unnamed;

import android.database.Cursor;

/** Reads the last metrics upload time (first column of the first row; 0 without a row) into a window ending now. */
public final class TimeWindowReader implements Function<Cursor, TimeWindow> {
    private final long now;

    public TimeWindowReader(long now) {
        this.now = now;
    }

    @Override
    public TimeWindow apply(Cursor cursor) {
        long start = cursor.moveToNext() ? cursor.getLong(0) : 0L;
        return new TimeWindow(start, now);
    }
}
