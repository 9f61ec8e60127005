// Stands in for an R8-merged datatransport lambda (kind 16 lists the transport contexts that have
// pending events); the stand-in store keeps none (glue only).
package a3;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class t_2 implements h3.f_2<SQLiteDatabase, Object> {
    public t_2(int kind) {
    }

    @Override
    public Object apply(SQLiteDatabase db) {
        return new ArrayList<k_2>();
    }
}
