/*
 * Serves two roles, casting its three constructor objects to whatever the called method needs.
 * subscribe creates and stores a ManualBgEntity from the activity's selected time and a numeric
 * string, then emits it. apply groups dropped-event rows from a cursor into per-source lists in
 * the supplied map. It then fills the supplied state builder with those lists, the upload time
 * window, the database size against the configured maximum and the namespace, and returns the
 * resulting EventStoreState.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvodor.app.database.ManualBgEntity;
import com.torvodor.app.ui.notes.ManualBgEntryActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class GlobalMetricsLoader implements EventDatabase.DatabaseCallback, Function {
    public final Object owner;
    public final Object values;
    public final Object builder;

    public GlobalMetricsLoader(Object owner, Object values, Object builder) {
        this.owner = owner;
        this.values = values;
        this.builder = builder;
    }



    @Override
    public final void subscribe(io.reactivex.ObservableEmitter taskResult) {
        ManualBgEntryActivity manualBgEntryActivity = (ManualBgEntryActivity) owner;
        String str = (String) values;
        com.j256.ormlite.dao.Dao<ManualBgEntity, Integer> dao = (com.j256.ormlite.dao.Dao<ManualBgEntity, Integer>) builder;
        Pattern pattern = ManualBgEntryActivity.VALUE_PATTERN;
        manualBgEntryActivity.getClass();
        try {
            // keeps the SQLException handler reachable for the compiler
            if (false) {
                throw (SQLException) null;
            }
            // The local date-time, the zoned time and its zone all come from the same
            // selectedTime. parseInt throws NumberFormatException for a non-numeric or empty
            // string, and that exception propagates out of subscribe rather than reaching onError.
            ManualBgEntity manualBgEntity = new ManualBgEntity(manualBgEntryActivity.selectedTime.toLocalDateTime(), manualBgEntryActivity.selectedTime, manualBgEntryActivity.selectedTime.getZone(), Integer.parseInt(str));
            dao.create(manualBgEntity);
            taskResult.onNext(manualBgEntity);
            taskResult.onComplete();
        } catch (SQLException e) {
            taskResult.onError(e);
        }
    }

    @Override
    public final Object apply(Object obj) {
        EventDatabase eventDatabase = (EventDatabase) owner;
        DroppedEvent.DropReason dropReason;
        Map map = (Map) values;
        EventStoreState.Builder stateBuilder = (EventStoreState.Builder) builder;
        Cursor cursor = (Cursor) obj;
        eventDatabase.getClass();
        // Each row gives the source name in column 0, a reason code in column 1 and a long value
        // in column 2, which is stored in the DroppedEvent.
        while (cursor.moveToNext()) {
            String string = cursor.getString(0);
            int i = cursor.getInt(1);
            // Codes 0 to 6 map to fixed reasons. Any other code, for example 9, is logged and
            // treated as REASON_UNKNOWN.
            switch (i) {
                case 0:
                    dropReason = DroppedEvent.DropReason.REASON_UNKNOWN;
                    break;
                case 1:
                    dropReason = DroppedEvent.DropReason.MESSAGE_TOO_OLD;
                    break;
                case 2:
                    dropReason = DroppedEvent.DropReason.CACHE_FULL;
                    break;
                case 3:
                    dropReason = DroppedEvent.DropReason.PAYLOAD_TOO_BIG;
                    break;
                case 4:
                    dropReason = DroppedEvent.DropReason.MAX_RETRIES_REACHED;
                    break;
                case 5:
                    dropReason = DroppedEvent.DropReason.INVALID_PAYLOD;
                    break;
                case 6:
                    dropReason = DroppedEvent.DropReason.SERVER_ERROR;
                    break;
                default:
                    DebugLog.logFormatted(i, "SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN");
                    dropReason = DroppedEvent.DropReason.REASON_UNKNOWN;
                    break;
            }
            long j = cursor.getLong(2);
            // Rows for the same source collect into one list in cursor order. Entries already in
            // the caller's map are appended to, not replaced.
            if (!map.containsKey(string)) {
                map.put(string, new ArrayList());
            }
            DroppedEvent droppedEvent = new DroppedEvent(j, dropReason);
            ((List) map.get(string)).add(droppedEvent);
        }
        // Every map entry, including any present before this call, becomes one EventBatch holding
        // a read-only view of its list.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            int count = EventBatch.DEFAULT_COUNT;
            new ArrayList<>();
            String key = (String) entry.getKey();
            List list = (List) entry.getValue();
            List unmodifiableList = Collections.unmodifiableList(list);
            EventBatch eventBatch = new EventBatch(key, unmodifiableList);
            stateBuilder.sourceMetrics.add(eventBatch);
        }
        long now = eventDatabase.clock.getTime();
        SQLiteDatabase database = eventDatabase.getDatabase();
        // The last upload time is read inside a transaction that is ended even if the read throws.
        // TimeWindowReader receives the clock time taken before the query.
        database.beginTransaction();
        TimeWindow window;
        try {
            String[] strArr = new String[0];
            window = (TimeWindow) EventDatabase.readCursor(database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", strArr), new TimeWindowReader(now));
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        stateBuilder.window = window;
        // Database size in bytes is page_count times page_size. For example, 250 pages of 4096
        // bytes give 1,024,000 bytes, which is paired with the default maximum storage size.
        long simpleQueryForLong = eventDatabase.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
        long simpleQueryForLong2 = simpleQueryForLong * eventDatabase.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
        long maxSize = Defaults.DEFAULT_CONFIG.maxStorageSize;
        StorageSize storageSize = new StorageSize(simpleQueryForLong2, maxSize);
        stateBuilder.globalMetrics = new ClockSource(storageSize);
        stateBuilder.namespace = eventDatabase.namespaceProvider.get();
        // The result takes the builder's fields, with the source metrics wrapped read-only.
        return new EventStoreState(stateBuilder.window, Collections.unmodifiableList(stateBuilder.sourceMetrics), stateBuilder.globalMetrics, stateBuilder.namespace);
    }
}
