// Stands in for the static that R8 made FirebaseCommonRegistrar's a(String); the published class has
// no such member (glue only). The installer name goes on as it is.
package com.google.firebase;

public final class CommonRegistrarStatics {
    public static String a(String value) {
        return value;
    }
}
