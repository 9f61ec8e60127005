// Stands in for two FCM classes R8 merged under one name: RequestDeduplicator (b = its pending
// requests) and the new-token broadcaster (b(intent) sends the broadcast to this app) (glue only).
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;

import androidx.collection.SimpleArrayMap;

public final class j_2 {
    public final SimpleArrayMap<String, Object> b = new SimpleArrayMap<>();
    private final Context context;

    public j_2(Context context) {
        this.context = context;
    }

    public void b(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
