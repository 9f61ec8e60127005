package app.jalrera.android;

/** Creates a backup uploader off the UI thread and reports the result to it. */
public final class SessionLoadTask implements Runnable {
    public final MainActivity activity;
    public final ChatSession session;
    public final int peerId;
    public final boolean flag;

    public SessionLoadTask(MainActivity activity, ChatSession session, int peerId, boolean flag) {
        this.activity = activity;
        this.session = session;
        this.peerId = peerId;
        this.flag = flag;
    }

    @Override
    public void run() {
        final ChatSession session = this.session;
        BackupUploader backupUploader;
        Exception failure;
        // Any exception from createBackup is caught and passed on with a null uploader.
        // DeferredUiTask gets exactly one of the two, plus peerId and flag unchanged.
        try {
            backupUploader = session.backup.createBackup();
            failure = null;
        } catch (Exception error) {
            backupUploader = null;
            failure = error;
        }
        final MainActivity activity = this.activity;
        activity.handler.post(new DeferredUiTask(
            activity,
                session,
                peerId,
                backupUploader,
                failure,
                flag));
    }
}
