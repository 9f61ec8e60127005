// Stands in for FirebaseCommonRegistrar's private safeValue, which R8 made the public static a();
// the published class has no such member (glue only).
package com.google.firebase;

public final class CommonRegistrarStatics {
    // "com.android vending/x" -> "com.android_vending_x"
    public static String a(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
