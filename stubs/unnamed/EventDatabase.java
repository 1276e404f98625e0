// Stand-in for the local event store of the analytics transport library (not served by a registry):
// only the members the app's merged callbacks call.
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The event store's database: its file, its clock and the namespace of its events. */
public class EventDatabase {
    /** A callback run against the store that reports through an Rx emitter. */
    public interface DatabaseCallback extends io.reactivex.ObservableOnSubscribe {
    }

    /** The store's clock (milliseconds). */
    public interface Clock {
        long getTime();
    }

    private final SQLiteOpenHelper helper;
    public final Clock clock;
    public final ResetCallbackHolder<String> namespaceProvider;

    public EventDatabase(SQLiteOpenHelper helper, Clock clock, ResetCallbackHolder<String> namespaceProvider) {
        this.helper = helper;
        this.clock = clock;
        this.namespaceProvider = namespaceProvider;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /** Applies the reader to the cursor and closes the cursor. */
    public static <T> T readCursor(Cursor cursor, Function<Cursor, T> reader) {
        try {
            return reader.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    // For DelegatingCallback: the store's payload encoding, the id of an event destination,
    // and the dropped-event counts.

    /** The encoding the store keeps payloads in. */
    public static final StoreEncoding DEFAULT_ENCODING = new StoreEncoding("json");

    /** The row id of the destination in transport_contexts, or null when it has none. */
    public static Long findContextId(SQLiteDatabase db, EventContext context) {
        Cursor cursor = db.rawQuery("SELECT _id FROM transport_contexts WHERE backend_name = ? AND priority = ?",
                new String[]{context.backendName, String.valueOf(context.priority)});
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Adds count to the dropped events of source for reason (the reason's ordinal is stored). */
    public void recordDropped(int count, DroppedEvent.DropReason reason, String source) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            android.database.sqlite.SQLiteStatement update = db.compileStatement(
                    "UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?");
            update.bindLong(1, count);
            update.bindString(2, source);
            update.bindLong(3, reason.ordinal());
            if (update.executeUpdateDelete() == 0) {
                android.database.sqlite.SQLiteStatement insert = db.compileStatement(
                        "INSERT INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, ?)");
                insert.bindString(1, source);
                insert.bindLong(2, reason.ordinal());
                insert.bindLong(3, count);
                insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // For DispatchAdapter.get and TransportsMover: the destinations that still have events.

    /** Every destination with at least one stored event waiting for upload. */
    public java.util.List<EventContext> loadPending() {
        java.util.List<EventContext> pending = new java.util.ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("SELECT distinct t.backend_name, t.priority FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
        try {
            while (cursor.moveToNext()) {
                pending.add(new EventContext(cursor.getString(0), cursor.getInt(1)));
            }
        } finally {
            cursor.close();
        }
        return pending;
    }
}
