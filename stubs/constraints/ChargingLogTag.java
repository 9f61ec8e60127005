package constraints;

import androidx.work.Logger;

/** Stands in for the log tag of WorkManager's charging constraint tracker. */
public final class ChargingLogTag {
    public static final String TAG = Logger.tagWithPrefix("BatteryChrgTracker");

    private ChargingLogTag() {
    }
}
