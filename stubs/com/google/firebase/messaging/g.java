// Stands in for FCM's EnhancedIntentService under its R8 name (glue only): a(intent) finishes the intent.
package com.google.firebase.messaging;

import android.content.Intent;

public interface g {
    void a(Intent intent);
}
