// Stands in for FirebaseMessaging as the R8-built glue sees it, with members the published class
// lacks (glue only): a is the FirebaseApp, b the context, d the metadata (o = app was registered
// before), i the installations id source; e(context) opens the token store, f() is the subtype.
package com.google.firebase.messaging.r8;

import android.content.Context;

import apps.AppInstance;
import tokens.TokenStore;

public final class FirebaseMessaging {
    public AppInstance a;
    public Context b;
    public Metadata d;
    public IdSource i;

    public static TokenStore e(Context context) {
        return new TokenStore(context);
    }

    public String f() {
        return "[DEFAULT]".equals(a.name) ? "" : a.name;
    }

    public interface Metadata {
        boolean o();
    }

    public interface IdSource {
        String a();
    }
}
