// Stands in for androidx.sqlite's FrameworkSQLiteOpenHelper under its R8 name (glue only): a plain
// SQLiteOpenHelper; the callback keeps no schema here.
package f2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class h extends SQLiteOpenHelper implements e2.d_2 {
    public h(Context context, String name, Object callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
