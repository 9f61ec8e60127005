package app.jalrera.android;

/**
 * Mode 0 starts the remote photo session, and every other mode ends it. This lets either step be
 * posted as a Runnable.
 */
public final class PhotoRefreshTask implements Runnable {
    public final int mode;
    public final RemotePhotosActivity activity;

    public PhotoRefreshTask(RemotePhotosActivity remotePhotosActivity, int mode) {
        this.mode = mode;
        this.activity = remotePhotosActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                RemotePhotosActivity remotePhotosActivity = this.activity;
                int i = RemotePhotosActivity.STATE;
                remotePhotosActivity.startSession();
                return;
            default:
                RemotePhotosActivity remotePhotosActivity2 = this.activity;
                int i2 = RemotePhotosActivity.STATE;
                remotePhotosActivity2.endSession();
                return;
        }
    }
}
