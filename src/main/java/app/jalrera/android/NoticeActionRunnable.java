package app.jalrera.android;

/**
 * Kind 0 opens the notice's download path; other kinds dismiss the notice.
 */
public final class NoticeActionRunnable implements Runnable {

    private final int kind;
    private final MainActivity activity;
    private final RemoteSettings.Notice notice;

    public NoticeActionRunnable(MainActivity activity, RemoteSettings.Notice notice, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.notice = notice;
    }

    @Override public void run() {
        switch (kind) {
        case 0:
            activity.openUrl("https://app-downloads.example" + notice.path());
            return;
        default:
            // Only one dismissed id is stored, and each dismissal overwrites the previous one;
            // apply writes it in the background.
            activity.settingsStore.prefs.edit().putString("dismissed-notice", notice.id()).apply();
            activity.updateNoticeBanner();
            return;
        }
    }
}
