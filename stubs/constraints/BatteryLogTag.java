package constraints;

import androidx.work.Logger;

/** Stands in for the log tag of WorkManager's battery-level constraint tracker. */
public final class BatteryLogTag {
    public static final String TAG = Logger.tagWithPrefix("BatteryNotLowTracker");

    private BatteryLogTag() {
    }
}
