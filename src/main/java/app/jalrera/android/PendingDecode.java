package app.jalrera.android;

import android.graphics.Bitmap;

import app.jalrera.crypto.ChatEnvelope;

/** A received message being decoded for a peer's chat; its bitmap is handed over under its lock. */
public final class PendingDecode {
    public final ChatEngine.Peer peer;
    public final ChatEnvelope.Reference reference;
    public Bitmap bitmap;

    public PendingDecode(ChatEngine.Peer peer, ChatEnvelope.Reference reference, Bitmap bitmap) {
        this.peer = peer;
        this.reference = reference;
        this.bitmap = bitmap;
    }

    /** Recycles a bitmap nobody took. */
    public synchronized void wipe() {
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
    }
}
