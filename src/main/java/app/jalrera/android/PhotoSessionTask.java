/*
 * Forwards to a RemotePhotosActivity: mode 0 starts its photo session and any other mode ends it,
 * so either call can be posted as a Runnable.
 */
package app.jalrera.android;

public final class PhotoSessionTask implements Runnable {
    public final int mode;
    public final RemotePhotosActivity activity;

    public PhotoSessionTask(RemotePhotosActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                activity.startSession();
                return;
            default:
                activity.endSession();
                return;
        }
    }
}
