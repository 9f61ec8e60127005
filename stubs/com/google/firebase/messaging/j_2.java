// Stands in for two FCM classes R8 merged under one name: RequestDeduplicator (b = its pending
// requests) and the new-token broadcaster (b(intent) sends the broadcast to this app) (glue only).
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;

public final class j_2 {
    public final o.e_2<String, Object> b = new o.e_2<>();
    private final Context context;

    public j_2(Context context) {
        this.context = context;
    }

    public void b(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
