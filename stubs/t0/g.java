// Stands in for credentials play-services' cancellation check under its R8 name: true when the
// request was cancelled, so no callback runs.
package t0;

import android.os.CancellationSignal;

public final class g {
    public static boolean a(CancellationSignal signal) {
        return signal != null && signal.isCanceled();
    }
}
