// Stands in for datatransport's Logging under a renamed package (glue only): logFormatted logs
// the message with %n replaced by the value.
package logging;

import android.util.Log;

public final class Logs {
    public static void logFormatted(int value, String tag, String message) {
        Log.d("TRuntime." + tag, message.replace("%n", String.valueOf(value)));
    }
}
