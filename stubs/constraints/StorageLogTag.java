package constraints;

import androidx.work.Logger;

/** Stands in for the log tag of WorkManager's storage constraint tracker. */
public final class StorageLogTag {
    public static final String TAG = Logger.tagWithPrefix("StorageNotLowTracker");

    private StorageLogTag() {
    }
}
