package app.jalrera.android;

/** Creates a backup uploader off the UI thread and reports the result to it. */
public final class BackupCreateTask implements Runnable {
    public final MainActivity activity;
    public final ChatSession session;
    public final int requestId;
    public final boolean notifyUser;

    public BackupCreateTask(MainActivity activity, ChatSession session, int requestId, boolean notifyUser) {
        this.activity = activity;
        this.session = session;
        this.requestId = requestId;
        this.notifyUser = notifyUser;
    }

    @Override
    public void run() {
        BackupUploader backupUploader;
        Exception failure;
        // Any exception from createBackup is caught and passed on with a null uploader.
        // DeferredUiTask gets exactly one of the two, plus requestId and notifyUser unchanged.
        try {
            backupUploader = session.backup.createBackup();
            failure = null;
        } catch (Exception error) {
            backupUploader = null;
            failure = error;
        }
        activity.handler.post(new DeferredUiTask(
            activity,
                session,
                requestId,
                backupUploader,
                failure,
                notifyUser));
    }
}
