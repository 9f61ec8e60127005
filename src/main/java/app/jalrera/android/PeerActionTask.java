package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;

import java.util.UUID;

/**
 * Mode 0 closes the dialog and opens the contact. Every other mode closes the dialog, clears busy,
 * opens the chat and refreshes the UI.
 */
public final class PeerActionTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final UUID peerId;

    public PeerActionTask(MainActivity mainActivity, UUID uuid, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.peerId = uuid;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                UUID uuid = this.peerId;
                MainActivity mainActivity = this.activity;
                ChatEnvelope.Expiry[] expiryArr = MainActivity.EXPIRY_VALUES;
                // The dialog is closed before navigating, so the new screen is not left under it.
                mainActivity.closeDialog();
                mainActivity.openContact(uuid);
                return;
            case 1:
                UUID uuid2 = this.peerId;
                MainActivity mainActivity2 = this.activity;
                ChatEnvelope.Expiry[] expiryArr2 = MainActivity.EXPIRY_VALUES;
                mainActivity2.closeDialog();
                // Busy is cleared before the chat opens and the UI refreshes, so the refresh sees
                // the idle state.
                mainActivity2.setBusy(false);
                mainActivity2.openChat(uuid2);
                mainActivity2.scheduleRender();
                return;
            default:
                UUID uuid3 = this.peerId;
                MainActivity mainActivity3 = this.activity;
                ChatEnvelope.Expiry[] expiryArr3 = MainActivity.EXPIRY_VALUES;
                mainActivity3.closeDialog();
                mainActivity3.setBusy(false);
                mainActivity3.openChat(uuid3);
                mainActivity3.scheduleRender();
                return;
        }
    }
}
