/*
 * Holds one chat message's caption, image bytes, UI views and decoded bitmaps, plus expiry and
 * reference data fixed at construction. wipe() clears it in place by marking it wiped, zeroing
 * byte arrays, recycling bitmaps and dropping view references. wipe is synchronized, so concurrent
 * calls run one at a time.
 */
package app.jalrera.android;

import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.jalrera.crypto.ChatEnvelope;

import java.util.Arrays;
import java.util.UUID;

public final class ChatMessage {
    public final UUID id = UUID.randomUUID();
    public final ChatEngine.Peer peer;
    public final long createdAt = System.currentTimeMillis();
    public final ChatEnvelope.Expiry expiry;
    public final ChatEnvelope.Reference reference;
    public String caption;
    public byte[] image;
    public LinearLayout container;
    public TextView label;
    public Bitmap photo;
    public UUID sessionId;
    public ChatEngine.Entry[] entries;
    public final java.util.ArrayList<byte[]> byteChunks = new java.util.ArrayList<>();
    public boolean locked;
    public boolean hidden;
    public final java.util.ArrayList pending = new java.util.ArrayList<>();
    public volatile int pendingCount;
    public final java.util.ArrayList<Bitmap> bitmaps = new java.util.ArrayList<>();
    /**
     * Volatile, so other threads see the flag without taking the lock that wipe holds.
     */
    public volatile boolean wiped;
    public ChatMessage(ChatEngine.Peer peer, String caption, byte[] image, ChatEnvelope.Expiry expiry, ChatEnvelope.Reference reference) {
        this.peer = peer;
        this.caption = caption;
        this.image = image;
        this.expiry = expiry;
        this.reference = reference;
    }
    /**
     * A second call finds the fields null or recycled and skips them.
     */
    public synchronized void wipe() {
        wiped = true;
        caption = null;
        // The image is zeroed before the reference is dropped, so any other holder of the same array
        // sees zeros.
        if (image != null) Arrays.fill(image, (byte) 0);
        image = null;
        container = null;
        label = null;
        if (photo != null) {
            if (!photo.isRecycled()) photo.recycle();
            photo = null;
        }
        // Chunks are zeroed first because clear() only drops the references.
        for (byte[] chunk : byteChunks) {
            if (chunk != null) Arrays.fill(chunk, (byte) 0);
        }
        byteChunks.clear();
        // Slots are set to null rather than removed, so the list keeps its size.
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            bitmaps.set(i, null);
        }
    }
}
