/*
 * Sends the images chosen in a preview dialog to peer when the user confirms, mode 0 for one image
 * and any other mode for a list. Both paths stop if handled[0] is set or peer's chat is no longer
 * open, and both attach the reply the activity is holding. After a successful send they clear the
 * reply bar and, when previews were attached, set handled[0] and clear the preview ImageViews. The
 * list path checks count, connection and queue limits, then sends view-once images one by one and
 * others as one grouped ChatMessage.
 */
package app.jalrera.android;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.jalrera.crypto.ChatEnvelope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class SendImagesClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    /**
     * Single-element array shared with whoever built the dialog; it is set true after a send that
     * attached previews, which makes later clicks return early.
     */
    public final boolean[] handled;
    public final ChatEngine.Peer peer;
    public final ChatEnvelope.Expiry expiry;
    public final Object payload;
    public final Object image;
    public final Object views;

    public SendImagesClickListener(MainActivity activity, boolean[] handled, ChatEngine.Peer peer,
                            ChatEnvelope.Expiry expiry, Object payload, Object image, Object views, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.handled = handled;
        this.peer = peer;
        this.expiry = expiry;
        this.payload = payload;
        this.image = image;
        this.views = views;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                byte[] data = (byte[]) payload;
                Bitmap bitmap = (Bitmap) image;
                ImageView preview = (ImageView) views;

                if (handled[0] || !peer.userId().equals(activity.openPeerId)) {
                    return;
                }
                // Previews travel with the message only when it isn't view-once and the activity
                // allows keeping them; otherwise the bitmap is withheld.
                boolean attachPreviews = expiry != ChatEnvelope.Expiry.VIEW_ONCE && activity.canKeepPreviews();
                boolean sent = activity.sendMessage(peer, null, data, expiry, activity.replyEntry == null ? null
                        : new ChatEnvelope.Reference(activity.replyEntry.id(),
                        activity.replyText, activity.replyEntry.outgoing()),
                        attachPreviews ? bitmap : null);
                if (sent) {
                    // handled[0] becomes true only when previews were attached, and only then is
                    // the preview's drawable cleared.
                    handled[0] = attachPreviews;
                    if (handled[0]) {
                        preview.setImageDrawable(null);
                    }
                    activity.replyEntry = null;
                    activity.replyText = null;
                    activity.updateReplyBar();
                }
                return;
            }
            default: {
                ArrayList<byte[]> originals = (ArrayList<byte[]>) payload;
                ArrayList<Bitmap> bitmaps = (ArrayList<Bitmap>) image;
                ArrayList<ImageView> previews = (ArrayList<ImageView>) views;

                if (handled[0] || !peer.userId().equals(activity.openPeerId)) {
                    return;
                }
                boolean attachPreviews = expiry != ChatEnvelope.Expiry.VIEW_ONCE && activity.canKeepPreviews();
                ChatEnvelope.Reference reference = activity.replyEntry == null ? null
                        : new ChatEnvelope.Reference(activity.replyEntry.id(),
                        activity.replyText, activity.replyEntry.outgoing());
                List<Bitmap> sentBitmaps = attachPreviews ? bitmaps : Collections.emptyList();
                boolean sent;
                // Between 1 and 6 images are accepted; an empty list or more than 6 sends nothing
                // and shows no message.
                if (originals.isEmpty() || originals.size() > 6) {
                    sent = false;
                } else if (originals.size() == 1) {
                    sent = activity.sendMessage(peer, null, originals.get(0), expiry, reference,
                            sentBitmaps.isEmpty() ? null : sentBitmaps.get(0));
                } else if (!activity.connected || activity.session == null || activity.paused
                        || !activity.featureEnabled(FeatureFlag.IMAGES)) {
                    sent = false;
                } else if (activity.openGroup != null
                        && (activity.sendButton == null || !activity.sendButton.isEnabled())) {
                    activity.showMessage("Group membership is being verified.");
                    sent = false;
                } else if (activity.pendingMessages.size() + (expiry == ChatEnvelope.Expiry.VIEW_ONCE
                        ? originals.size() : 1) > 12) {
                    activity.showMessage("Wait for a pending message before sending more.");
                    sent = false;
                } else if (expiry == ChatEnvelope.Expiry.VIEW_ONCE) {
                    // View-once images go out as separate messages.
                    sent = sendSeparately(peer, expiry, reference, originals);
                } else {
                    sent = sendGroupedImages(peer, expiry, reference, originals,
                            activity.openGroup, sentBitmaps);
                }
                if (sent) {
                    handled[0] = attachPreviews;
                    if (handled[0]) {
                        for (ImageView imageView : previews) {
                            imageView.setImageDrawable(null);
                        }
                    }
                    activity.replyEntry = null;
                    activity.replyText = null;
                    activity.updateReplyBar();
                }
                return;
            }
        }
    }

    /**
     * Only the first image carries the reply reference, and the result is false only if that first
     * send fails, because replied is false for every later image.
     */
    private boolean sendSeparately(ChatEngine.Peer peer, ChatEnvelope.Expiry expiry,
                                   ChatEnvelope.Reference reference,
                                   ArrayList<byte[]> originals) {
        boolean replied = true;
        for (byte[] original : originals) {
            if (!activity.sendMessage(peer, null, original, expiry,
                    replied ? reference : null, null) && replied) {
                return false;
            }
            replied = false;
        }
        return true;
    }

    private boolean sendGroupedImages(ChatEngine.Peer peer, ChatEnvelope.Expiry expiry,
                                      ChatEnvelope.Reference reference,
                                      ArrayList<byte[]> originals,
                                      GroupChat.Conversation group,
                                      List<Bitmap> previews) {
        // The bytes are copied so the queued message doesn't share arrays with the caller's list.
        var candidates = new ArrayList<byte[]>();
        for (byte[] original : originals) {
            candidates.add(original.clone());
        }
        // Group sends drop the reply reference and mark the message hidden.
        var message = new ChatMessage(peer, null, null, expiry,
                group == null ? reference : null);
        message.sessionId = UUID.randomUUID();
        // Every image gets its own chunk, pending id and bitmap slot, keeping the three lists
        // aligned by index with entries.
        for (byte[] candidate : candidates) {
            message.byteChunks.add(candidate);
            message.pending.add(UUID.randomUUID());
            message.bitmaps.add(null);
        }
        message.entries = new ChatEngine.Entry[candidates.size()];
        message.hidden = group != null;
        // Previews fill slots by index; previews is either the full bitmaps list or empty, so
        // withheld previews leave every slot null.
        for (int i = 0; i < previews.size(); i++) {
            message.bitmaps.set(i, previews.get(i));
        }
        // The list is emptied first when it shows this peer's open chat with no visible entries
        // and no pending message matching PendingMessageFilter mode 1.
        if (activity.messageList != null && peer.userId().equals(activity.openPeerId)
                && activity.visibleEntries.isEmpty()
                && activity.pendingMessages.stream().noneMatch(new PendingMessageFilter(activity, 1))) {
            activity.messageList.removeAllViews();
        }
        // The message is queued, drawn, the send state refreshed and then sent; the method returns
        // true whatever sendPending does.
        activity.pendingMessages.add(message);
        activity.showPending(message);
        activity.updateSendState();
        activity.sendPending(message);
        return true;
    }

}
