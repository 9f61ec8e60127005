// Stands in for FCM's WakeLockHolder (b = completeWakefulIntent) under its R8 name (glue only); no
// wake lock is taken here, so there is none to release.
package com.google.firebase.messaging;

import android.content.Intent;

public final class i0_2 {
    public static void b(Intent intent) {
    }
}
