/*
 * Runs one of two loading steps chosen by mode and posts the outcome to activity.handler. Mode 0
 * looks up an entry by id, stores it in a ChatMessage slot and posts EntriesLoadedTask with the
 * caller's token. Mode 1 decrypts an entry's image for a PhotoViewerDialog and posts PhotoTask
 * with the decoded bitmap and, only when permitted, the raw bytes. The position, payload, target
 * and flag fields hold different values in each mode.
 */
package app.jalrera.android;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.UUID;

public final class ImageLoadTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final ChatSession session;
    public final int position;
    public final Object payload;
    public final Object target;
    public final int flag;

    /**
     * Mode 0: payload is the entry id, target the message, position the slot index and flag the
     * token passed back to EntriesLoadedTask.
     */
    public ImageLoadTask(MainActivity activity, ChatSession session, UUID id, ChatMessage message, int position, int token) {
        this.mode = 0;
        this.activity = activity;
        this.session = session;
        this.payload = id;
        this.target = message;
        this.position = position;
        this.flag = token;
    }

    /** Loads and decrypts the image of an entry for the photo viewer. */
    public ImageLoadTask(MainActivity activity, ChatSession session, int position,
            ChatEngine.Entry entry, PhotoViewerDialog collection, int adminGeneration) {
        this.mode = 1;
        this.activity=activity;
        this.session=session;
        this.position=position;
        payload=entry;
        this.target=collection;
        flag=adminGeneration;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                        MainActivity activity = this.activity;
                        ChatSession session = this.session;
                        UUID entryId = (UUID) this.payload;
                        ChatMessage message = (ChatMessage) this.target;
                        int slot = this.position;
                        int token = this.flag;
                        ChatEngine.Entry entry = session.findEntry(entryId);
                        // A missing entry throws out of run(), so no slot is written and nothing
                        // is posted.
                        if (entry == null) throw new NoSuchElementException();
                        // Both fields are written under the ChatMessage's lock. pendingCount
                        // becomes slot + 1, so slot must lie within entries and slots are expected to
                        // fill in index order.
                        synchronized (message) {
                            message.entries[slot] = entry;
                            message.pendingCount = slot + 1;
                        }
                        activity.handler.post(new EntriesLoadedTask(activity, message, session, token));

            }
            default -> {
                        MainActivity activity = this.activity;
                        ChatSession session = this.session;
                        int position = this.position;
                        ChatEngine.Entry entry = (ChatEngine.Entry) this.payload;
                        PhotoViewerDialog viewer = (PhotoViewerDialog) this.target;
                        int adminGeneration = this.flag;
                        // The value kept in position is what isCurrent compares; for a stale chat
                        // nothing is loaded or posted.
                        if (!activity.isCurrent(session, position)) return;
                        byte[] permanent = null;
                        byte[] image = null;
                        Bitmap bitmap = null;
                        boolean verified;
                        try {
                            // verified ends true only when the secure store is enabled and
                            // unlock() returns normally; a disabled store or a failed unlock
                            // leaves it false, but loading still goes ahead.
                            if (!session.secureStore.isEnabled()) {
                                verified = false;
                            } else {
                                try {
                                    session.secureStore.unlock();
                                    verified = true;
                                } catch (Exception authException) {
                                    verified = false;
                                }
                            }
                            // Any exception from loadContent lands in the outer catch, which
                            // forces verified to false and leaves image and bitmap null; a decode
                            // failure only makes bitmap null.
                            image = session.loadContent(entry, true, true).image();
                            if (image != null) {
                                try {
                                    bitmap = AppHelpers.decodeBitmap(image);
                                } catch (Exception decodeException) {
                                    bitmap = null;
                                }
                            }
                        } catch (Exception ignored) {
                            verified = false;
                        }
                        // The decrypted bytes are handed on only when the store was unlocked and decoding worked.
                        if (verified && bitmap != null) {
                            permanent = image;
                        }
                        // For example, with the store disabled, a decoded bitmap is still posted,
                        // but its bytes are zeroed here and permanent stays null.
                        if (permanent == null && image != null) {
                            Arrays.fill(image, (byte) 0);
                        }
                        // PhotoTask is posted in every case past the currency check, even when
                        // bitmap is null, together with adminGeneration.
                        activity.handler.post(new PhotoTask(activity, bitmap, session, position, viewer, entry, permanent, adminGeneration));

            }
        }

    }
}
