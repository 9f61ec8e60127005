/*
 * Follow-up work for showing a chat image, with the mode fixed by which constructor is used. Mode
 * 1 loads and decodes the entry's image into a scaled bitmap, wipes the raw bytes, and posts the
 * result to the activity's handler. Mode 0 re-shows the current screen for a view-once entry. Both
 * act only while activity.isCurrent still holds for the chat and index captured at creation.
 */
package app.jalrera.android;

import android.graphics.Bitmap;

import app.jalrera.crypto.ChatEnvelope;

import java.util.Arrays;

public final class ViewOnceImageTask implements Runnable {

    public final int mode;
    public final MainActivity activity;
    public final ChatSession chat;
    public final int index;
    public final ChatEngine.Entry entry;

    /**
     * Takes the same arguments as the other constructor in a different order; this order selects
     * mode 1.
     */
    public ViewOnceImageTask(MainActivity activity, ChatSession chat, int index, ChatEngine.Entry entry) {
        this.mode = 1;
        this.activity = activity;
        this.chat = chat;
        this.index = index;
        this.entry = entry;
    }

    public ViewOnceImageTask(MainActivity activity, ChatEngine.Entry entry, ChatSession chat, int index) {
        this.mode = 0;
        this.activity = activity;
        this.entry = entry;
        this.chat = chat;
        this.index = index;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 1:
                // Skips all work if the user has moved away from this chat or index since the task
                // was created.
                if (activity.isCurrent(chat, index)) {
                    Bitmap bitmap = null;
                    try {
                        if (activity.canLoadImages()) {
                            byte[] image = chat.loadContent(entry, false, false).image();
                            if (image != null) {
                                try {
                                    bitmap = AppHelpers.decodeScaled(640, image);
                                } finally {
                                    // Wipe the decrypted image bytes.
                                    Arrays.fill(image, (byte) 0);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The bitmap stays null when loading fails.
                    }
                    // Posted even when bitmap is null (loading failed, images are disabled, or
                    // there was no image), so the follow-up task still runs.
                    activity.handler.post(new ChatActionTask(activity, chat, index, bitmap, entry, 5));
                    return;
                }
                return;
            default:
                // Only a view-once entry triggers a redraw of the current screen.
                if (this.entry.expiry() == ChatEnvelope.Expiry.VIEW_ONCE && activity.isCurrent(this.chat, this.index)) {
                    activity.showScreen(activity.currentScreen);
                    return;
                }
                return;
        }
    }
}
