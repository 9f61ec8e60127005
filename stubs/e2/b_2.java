// Stands in for androidx.sqlite's SupportSQLiteOpenHelper.Configuration under its R8 name (glue only):
// b is the database name, c the callback.
package e2;

import android.content.Context;

public final class b_2 {
    public final String b;
    public final Object c;

    public b_2(Context context, String name, Object callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.b = name;
        this.c = callback;
    }
}
