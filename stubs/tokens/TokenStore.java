// Stands in for FCM's token Store under a renamed package (glue only): preferences holds the
// entries, tokenKey names one.
package tokens;

import android.content.Context;
import android.content.SharedPreferences;

public final class TokenStore {
    public final SharedPreferences preferences;

    public TokenStore(Context context) {
        this.preferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    // ("", "*") -> "|T||*"
    public static String tokenKey(String subtype, String scope) {
        return subtype + "|T|" + "|" + scope;
    }
}
