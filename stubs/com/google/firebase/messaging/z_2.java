// Stands in for FCM's Store.Token under its R8 name (glue only): a is the token; static a encodes
// an entry as JSON, or null when it cannot.
package com.google.firebase.messaging;

import org.json.JSONException;
import org.json.JSONObject;

public final class z_2 {
    public String a;

    public static String a(long timestamp, String token, String appVersion) {
        try {
            return new JSONObject().put("token", token).put("appVersion", appVersion).put("timestamp", timestamp).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
