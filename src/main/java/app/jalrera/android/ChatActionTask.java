/*
 * Carries out one of nine chat actions picked by mode, with untyped first and second fields whose
 * meaning each mode fixes. Mode 0 reads a contact's presence and posts a new ChatActionTask in
 * mode 1 with the result, or in mode 2 with the failure. Modes 3, 6, 7 and the default mode do
 * their work and post a follow-up task to activity.handler. Mode 4 builds and shows a content
 * dialog, and mode 5 puts a loaded photo into the thumbnails waiting for it. Most modes compare
 * session and generation with the activity's current ones and skip their work when either has
 * changed.
 */
package app.jalrera.android;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.jalrera.crypto.ChatEnvelope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/** Background and UI steps of chat actions; the mode selects which step runs. */
public final class ChatActionTask implements Runnable {
    /**
     * Selects the branch of run(); values 0 to 7 have their own case, and any other value runs the
     * profile-photo step.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * A ChatSession in every mode but 7, where it holds the ThrowingRunnable to execute.
     */
    public final Object session;
    /**
     * Token compared with the activity's generation, so that work started for an earlier session
     * state is ignored.
     */
    public final int generation;
    /**
     * Mode-dependent payload: the peer in modes 0 and 3, the loaded presence in 1, the exception
     * in 2, the entry in 4 and 6, the full bitmap in 5, the success callback in 7 and the photo
     * Uri in the default mode.
     */
    public final Object second;
    /**
     * Mode-dependent companion of second: the previous presence in modes 0 to 2, the message id in
     * 3, the content in 4, the entry in 5, an id string in 6, the error callback in 7 and the user
     * id in the default mode.
     */
    public final Object first;

    /**
     * Used for the presence modes 0 to 2, where previousPresence passes unchanged from the lookup
     * step into the UI step, and value is the peer, the loaded presence or the exception.
     */
    public ChatActionTask(MainActivity activity, ChatSession session, int generation, ContactPresence.Seen previousPresence, Object value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.session = session;
        this.generation = generation;
        this.first = previousPresence; this.second = value;
    }

    /**
     * Always builds mode 3, the availability check for one message matched against peer.
     */
    public ChatActionTask(MainActivity activity, ChatSession session, UUID id, ChatEngine.Peer peer, int generation) {
        this.mode = 3;
        this.activity = activity;
        this.session = session;
        this.first=id;
        this.second = peer;
        this.generation = generation;
    }

    /**
     * General form for the remaining modes; second comes before first in the argument list, so
     * callers must pass them in that order.
     */
    public ChatActionTask(MainActivity activity, Object session, int generation, Object second, Object first, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.session = session;
        this.generation = generation;
        this.second = second;
        this.first = first;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                        MainActivity activity = this.activity;
                        ChatSession session = (ChatSession) this.session;
                        int generation = this.generation;
                        ChatEngine.Peer peer = (ChatEngine.Peer) this.second;
                        ContactPresence.Seen previousPresence = (ContactPresence.Seen) this.first;
                        Handler ui = activity.handler;
                        try {
                            // Skips the lookup entirely when the chat has moved on since this task
                            // was queued.
                            if (activity.isCurrent(session, generation)) {
                                ContactPresence.Seen presence = session.presence.presenceOf(peer);
                                // The result comes back as a fresh task in mode 1, which repeats
                                // the currency check before touching the activity.
                                ui.post(new ChatActionTask(activity, session, generation, previousPresence, presence, 1));
                            }
                        } catch (Exception e) {
                            // Any failure, including one thrown by isCurrent or presenceOf, is
                            // reported through mode 2 instead of escaping the runnable.
                            ui.post(new ChatActionTask(activity, session, generation, previousPresence, e, 2));
                        }

            }
            break;
            case 1: {
                        MainActivity activity = this.activity;
                        ChatSession session = (ChatSession) this.session;
                        int generation = this.generation;
                        ContactPresence.Seen previousPresence = (ContactPresence.Seen) this.first;
                        ContactPresence.Seen presence = (ContactPresence.Seen) this.second;
                        // Checked again here because the session or generation can change between
                        // posting and running.
                        if (activity.isCurrent(session, generation)) {
                            activity.presenceLoading = false;
                            activity.requestedPresence = previousPresence;
                            activity.loadedPresence = presence;
                            activity.renderPresence();
                        }

            }
            break;
            case 2: {
                        MainActivity activity = this.activity;
                        ChatSession session = (ChatSession) this.session;
                        int generation = this.generation;
                        ContactPresence.Seen previousPresence = (ContactPresence.Seen) this.first;
                        Exception failure = (Exception) this.second;
                        if (activity.isCurrent(session, generation)) {
                            activity.presenceLoading = false;
                            activity.requestedPresence = previousPresence;
                            // The failed load leaves no loaded presence behind, and the error is
                            // shown before the presence view is redrawn.
                            activity.loadedPresence = null;
                            activity.showError(failure);
                            activity.renderPresence();
                        }

            }
            break;
            case 3: {
                        MainActivity activity = this.activity;
                        ChatSession session = (ChatSession) this.session;
                        UUID messageId = (UUID) this.first;
                        ChatEngine.Peer peer = (ChatEngine.Peer) this.second;
                        int generation = this.generation;
                        boolean available = false;
                        // A message counts as available only when it still exists, has no group
                        // epoch, has a peerId equal to the peer's userId and has not yet expired;
                        // for example, an entry whose expiresAt was one second ago yields false.
                        ChatEngine.Entry entry = session.findEntry(messageId);
                        if (entry != null
                                && entry.groupEpoch() == null
                                && entry.peerId().equals(peer.userId())
                                && entry.expiresAt() > System.currentTimeMillis()) {
                            available = true;
                        }
                        // The answer is posted even when it is false, together with the session,
                        // generation, id and peer.
                        activity.handler.post(
                                new DeferredUiTask(
                                        activity, session, generation, available, messageId, peer));

            }
            break;
            case 4: {
                        MainActivity activity = this.activity;
                        ChatSession session = (ChatSession) this.session;
                        int generation = this.generation;
                        ChatEngine.Entry entry = (ChatEngine.Entry) this.second;
                        ChatEngine.Content content = (ChatEngine.Content) this.first;
                        // Nothing is shown for a stale chat, or for a message whose expiry time
                        // has been reached even by a millisecond.
                        if (!activity.isCurrent(session, generation) || System.currentTimeMillis() >= entry.expiresAt()) return;
                        try {
                            LinearLayout layout = activity.newColumn();
                            layout.setPadding(activity.dp(24), activity.dp(12),
                                    activity.dp(24), activity.dp(20));
                            // Only view-once messages get the eye icon and label above the text.
                            if (entry.expiry() == ChatEnvelope.Expiry.VIEW_ONCE) {
                                ViewGroup badge = activity.newRow();
                                badge.addView(activity.ui.icon(R.drawable.ic_eye, 20, Palette.accent));
                                TextView label = activity.ui.text("View once", 13, 700, Palette.accent);
                                label.setPadding(activity.dp(8), 0, 0, 0);
                                badge.addView(label);
                                layout.addView(badge);
                                layout.addView(activity.ui.spacer(20));
                            }
                            TextView text = activity.ui.text(
                                    content.envelope().text(), 18, 500, activity.textColor);
                            // The text fills the dialog width, and the column is wrapped in a
                            // ScrollView so that long messages can scroll inside the dialog.
                            layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            ScrollView scroll = new ScrollView(activity);
                            scroll.addView(layout);
                            DialogBuilder builder = new DialogBuilder(activity);
                            builder.customView = scroll;
                            builder.setPositiveButton("Done", null);
                            AlertDialogWrapper dialog = new AlertDialogWrapper(builder);
                            // Stored on the activity before it is shown; the dismiss listener
                            // receives the text view.
                            activity.contentDialog = dialog;
                            dialog.setOnDismissListener(new DialogDismissListener(activity, text, 1));
                            activity.showDialog(activity.contentDialog);
                            // Captured locally so that the delayed dismissal targets this dialog
                            // even if contentDialog is later replaced. The delay is the time left
                            // until expiresAt, but at least 1 ms: with 4500 ms left it fires after
                            // 4500 ms, and if the clock has passed expiresAt since the check
                            // above, it fires after 1 ms.
                            AlertDialogWrapper shown = activity.contentDialog;
                            // Close the dialog once the message expires.
                            activity.handler.postDelayed(new DialogDismissTask(shown, 1),
                                    Math.max(1L, entry.expiresAt() - System.currentTimeMillis()));
                            // Reached only when building and showing the dialog succeeded; any
                            // exception above ends in a toast instead.
                            activity.onContentOpened();
                        } catch (Exception e) {
                            activity.showToast("Content unavailable.");
                        }

            }
            break;
            case 5: {
                        MainActivity activity = this.activity;
                        ChatSession session = (ChatSession) this.session;
                        int generation = this.generation;
                        ChatEngine.Entry entry = (ChatEngine.Entry) this.first;
                        Bitmap full = (Bitmap) this.second;
                        // A bitmap that arrives for a stale chat is recycled at once, because
                        // nothing here keeps it.
                        if (!activity.isCurrent(session, generation)) {
                            if (full != null) full.recycle();
                            return;
                        }
                        // Removing the waiting thumbnails means one delivery consumes an entry's
                        // list; a later delivery for the same id finds null and recycles its
                        // bitmap.
                        List<PhotoThumbnail> views =
                                activity.pendingThumbnails.remove(entry.id());
                        // The bitmap is also dropped when no views are waiting, the activity is
                        // not in the foreground or the message has expired.
                        if (full == null || views == null ||
                                !activity.isInForeground() ||
                                entry.expiresAt() <= System.currentTimeMillis()) {
                            if (full != null) full.recycle();
                            return;
                        }
                        UUID messageId = entry.id();
                        boolean visible = false;
                        // Only entries listed in some album row's extraSlots are kept; otherwise
                        // the bitmap is recycled rather than cached.
                        for (AlbumRowViewHolder holder : activity.albumRows.values()) {
                            if (holder.extraSlots.contains(messageId)) {
                                visible = true;
                                break;
                            }
                        }
                        if (!visible) {
                            full.recycle();
                            return;
                        }
                        // From here on, the bitmap is held by photoCache and the thumbnails, so
                        // this method does not recycle it.
                        activity.photoCache.put(entry.id(), full);
                        for (PhotoThumbnail child : views) {
                            child.showBitmap(full);
                            // Only pressed thumbnails are resized; the others just show the bitmap
                            // at their current size.
                            if (!child.pressed) continue;
                            int width = child.getLayoutParams().width;
                            // The new height comes from AppHelpers.scaleDimension, using the
                            // current width and the bitmap's size; when it already equals the
                            // layout height, no resize or scroll work is done.
                            int height = AppHelpers.scaleDimension(width, full.getWidth(), full.getHeight());
                            if (child.getLayoutParams().height == height) continue;
                            KeyboardAwareScrollView scroll = activity.messageScroll;
                            // followako is true when less than 100 dp of content lies below the
                            // visible area; if dp(100) is 100 px, a child height of 3000, scrollY
                            // of 2200 and scroll height of 760 leave 40 px, so the value is true.
                            boolean followako = scroll != null
                                    && scroll.getChildCount() > 0
                                    && scroll.getChildAt(0).getHeight()
                                    - scroll.getScrollY()
                                    - scroll.getHeight()
                                    < activity.dp(100);
                            View anchor = null;
                            int anchorTop = 0;
                            // Otherwise, the first message view whose bottom lies below the scroll
                            // offset and whose tag is a Long becomes the anchor, and its top
                            // relative to the viewport is recorded.
                            if (scroll != null && !followako && activity.messageList != null) {
                                int scrollY = scroll.getScrollY();
                                for (int index = 0; index < activity.messageList.getChildCount(); index++) {
                                    View candidate = activity.messageList.getChildAt(index);
                                    if (candidate.getBottom() > scrollY && candidate.getTag() instanceof Long) {
                                        anchor = candidate;
                                        anchorTop = candidate.getTop() - scrollY;
                                        break;
                                    }
                                }
                            }
                            // After the resize, MainTask 11 is posted when followako is true, or
                            // UiCallbackTask mode 6 with the anchor and its old offset when an
                            // anchor was found; with neither, nothing is posted.
                            child.setSize(width, height);
                            if (followako) scroll.post(new MainTask(11, activity, scroll));
                            else if (anchor != null) scroll.post(
                                    new UiCallbackTask(
                                            activity, scroll, anchor, anchorTop, 6));
                        }

            }
            break;
            case 6: {
                        MainActivity activity = this.activity;
                        ChatSession session = (ChatSession) this.session;
                        int generation = this.generation;
                        ChatEngine.Entry entry = (ChatEngine.Entry) this.second;
                        String idValue = (String) this.first;
                        Handler ui = activity.handler;
                        try {
                            // Gathers all peers plus the group conversations that are not hidden,
                            // allow posting and have more than one active member.
                            ArrayList<ChatEngine.Peer> peers = session.peers();
                            ArrayList<GroupChat.Conversation> destinations = new ArrayList<>();
                            GroupController chat = session.groups;
                            for (GroupChat.Conversation candidate : chat.conversations()) {
                                if (!chat.isHidden(candidate) && chat.canPost(candidate) &&
                                        candidate.snapshot().active().size() > 1) {
                                    destinations.add(candidate);
                                }
                            }
                            // ForwardPickerTask receives both lists together with the entry and
                            // idValue.
                            ui.post(new ForwardPickerTask(activity, session, generation, entry, idValue, peers, destinations));
                        } catch (Exception e) {
                            // A failure goes to SessionErrorTask mode 2 and no picker is opened.
                            ui.post(new SessionErrorTask(activity, session, generation, e, 2));
                        }

            }
            break;
            case 7: {
                        MainActivity activity = this.activity;
                        ThrowingRunnable task = (ThrowingRunnable) this.session;
                        int generation = this.generation;
                        Runnable successCallback = (Runnable) this.second;
                        Consumer<Exception> errorCallback = (Consumer<Exception>) this.first;
                        Handler ui = activity.handler;
                        try {
                            // The task runs in place; success posts DeferredTask mode 1 and any
                            // Exception posts UiCallbackTask with the error callback, so neither
                            // callback is called here.
                            task.run();
                            ui.post(new DeferredTask(activity, generation, successCallback, 1));
                        } catch (Exception e) {
                            ui.post(new UiCallbackTask(activity, generation, errorCallback, e));
                        }

            }
            break;
            default: {
                        MainActivity activity = this.activity;
                        ChatSession session = (ChatSession) this.session;
                        int generation = this.generation;
                        Uri uri = (Uri) this.second;
                        UUID userId = (UUID) this.first;
                        // Runs only while a session is active and both the session object and the
                        // generation still match; otherwise the Uri is never read.
                        if (!(!activity.sessionActive || activity.session != session || generation != activity.generation)) {
                            byte[] cropped = null;
                            try {
                                try {
                                    // Reads the image bytes from the Uri with orientation applied,
                                    // then crops them; original is zeroed in finally whether or
                                    // not cropping succeeds.
                                    byte[] original = AppHelpers.readOrientedBitmap(activity.getContentResolver(), uri);
                                    try {
                                        cropped = AppHelpers.cropProfilePhoto(original);
                                    } finally {
                                        Arrays.fill(original, (byte) 0);
                                    }
                                    byte[] image = cropped;
                                    // The decoded preview is sent to MainUiTask along with the
                                    // cropped bytes.
                                    Bitmap preview = AppHelpers.decodeProfilePhoto(image);
                                    activity.handler.post(new MainUiTask(activity, session, generation, image, preview, userId));
                                    // The posted task now owns the bytes; they must not be wiped here.
                                    cropped = null;
                                } catch (Exception e) {
                                    // A failure in reading, cropping, decoding or posting leads to
                                    // DeliveryTask mode 2, and the outer finally zeroes cropped if
                                    // it had already been produced.
                                    activity.handler.post(new DeliveryTask(activity, session, generation, 2));
                                }
                            } finally {
                                if (cropped != null) Arrays.fill(cropped, (byte) 0);
                            }
                        }

            }
            break;
        }
    }
}
