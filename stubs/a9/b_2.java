// Stands in for an R8-merged datatransport lambda (kind 15 reads the dropped-event rows into client
// metrics); the stand-in returns empty metrics (glue only).
package a9;

import android.database.Cursor;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;

import java.util.HashMap;

public final class b_2 implements h3.f_2<Cursor, Object> {
    public b_2(h3.h store, HashMap<?, ?> drops, com.google.firebase.messaging.y_2 builder, int kind) {
    }

    @Override
    public Object apply(Cursor cursor) {
        return ClientMetrics.getDefaultInstance();
    }
}
