// Stands in for datatransport's SQLiteEventStore under its R8 name (glue only): a() is the database,
// i the clock (d = getTime), k the store config (b = load batch size, d = event clean-up age).
package h3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import java.util.ArrayList;
import java.util.List;

public abstract class h {
    public Clock i;
    public Config k;

    public abstract SQLiteDatabase a();

    // Reads one page of events of a transport context; the stand-in store keeps none.
    public List<Object> q(SQLiteDatabase db, a3.k_2 context, int limit) {
        return new ArrayList<>();
    }

    public void t(long count, LogEventDropped.Reason reason, String logSource) {
        a().execSQL("INSERT INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, ?)",
                new Object[] {logSource, reason.getNumber(), count});
    }

    public void t(int count, LogEventDropped.Reason reason, String logSource) {
        t((long) count, reason, logSource);
    }

    public Object p(f_2<SQLiteDatabase, Object> function) {
        var db = a();
        db.beginTransaction();
        try {
            var result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public static Object I(Cursor cursor, f_2<Cursor, Object> function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    // (5, 9) for the ids 5 and 9.
    public static String E(Iterable<Long> ids) {
        var joined = new StringBuilder("(");
        for (var id : ids) {
            joined.append(joined.length() > 1 ? "," : "").append(id);
        }
        return joined.append(')').toString();
    }

    public interface Clock {
        long d();
    }

    public static final class Config {
        public int b;
        public long d;
    }
}
