// Stands in for datatransport's SQLiteEventStore under a renamed package (glue only), over the
// tables the glue reads and writes (transport_contexts, events, event_payloads, event_metadata,
// log_event_dropped, global_log_event_state).
package persistence;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import events.TransportContext;

import java.util.function.Supplier;

import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason;
import transport.Encoding;

public abstract class SQLiteEventStore {
    public static final Encoding defaultEncoding = new Encoding("proto");
    public StoreConfig config = StoreConfig.DEFAULT;
    public Clock clock = System::currentTimeMillis;
    public Supplier<String> nameSupplier;

    public abstract SQLiteDatabase getDatabase();

    public Object runInTransaction(SqlTask task) {
        var db = getDatabase();
        db.beginTransaction();
        try {
            var result = task.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each call inserts a new row, whereas datatransport's SQLiteEventStore adds count to an
     * existing row with the same log_source and reason.
     */
    public void recordDropped(long count, Reason reason, String logSource) {
        var values = new ContentValues();
        values.put("log_source", logSource);
        values.put("reason", reason.getNumber());
        values.put("events_dropped_count", count);
        getDatabase().insert("log_event_dropped", null, values);
    }

    /**
     * This matches only backend_name and priority; datatransport also filters on the extras
     * column.
     */
    public static Long findContextId(SQLiteDatabase db, TransportContext target) {
        try (var cursor = db.query("transport_contexts", new String[] {"_id"}, "backend_name = ? AND priority = ?",
                new String[] {target.backendName, String.valueOf(PriorityMapping.toInt(target.priority))}, null, null, null)) {
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        }
    }

    public interface Clock {
        long getTime();
    }
}
