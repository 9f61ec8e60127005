/*
 * Runs a follow-up for one peer on MainActivity, closing the current dialog first in every mode.
 * Mode 0 then opens the contact. Mode 1 and every other mode run the same steps: clear busy state,
 * open the chat and schedule a render.
 */
package app.jalrera.android;

import java.util.UUID;

public final class PeerActionTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final UUID peerId;

    public PeerActionTask(MainActivity activity, UUID peerId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.peerId = peerId;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                activity.closeDialog();
                activity.openContact(peerId);
                return;
            case 1:
                activity.closeDialog();
                activity.setBusy(false);
                activity.openChat(peerId);
                activity.scheduleRender();
                return;
            default:
                activity.closeDialog();
                activity.setBusy(false);
                activity.openChat(peerId);
                activity.scheduleRender();
                return;
        }
    }
}
