package app.jalrera.android;

import android.app.Dialog;

/**
 * Cleanup chosen by kind: 0 stops the photo server, 1 dismisses a dialog, and any other kind
 * closes an ChatSession.
 */
public final class CleanupTask implements Runnable {
    private final int kind;
    private final Object target;

    public CleanupTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public void run() {
        switch (kind) {
        case 0 -> {
            PhotoSharingService service = (PhotoSharingService) target;
            // A RuntimeException is ignored, and one thrown before close leaves the api open.
            try {
                if (service.session.job != null) service.session.job.stop();
                service.shareSession.api.close();
            } catch (RuntimeException ignored) {
            }
        }
        case 1 -> {
            Dialog dialog = (Dialog) target;
            if (dialog.isShowing()) dialog.dismiss();
        }
        default -> ((ChatSession) target).close();
        }
    }
}
