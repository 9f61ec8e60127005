// Stands in for FCM's WithinAppServiceConnection.BindRequest under its R8 name (glue only): b is its task source.
package com.google.firebase.messaging;

public final class k0_2 {
    public u4.i_2 b;
}
