/*
 * Carries the result of background work into MainActivity on the UI side. A constructor fixes kind
 * and up to three untyped arguments, and run casts them back for its branch. Where the activity
 * keeps its own pending object, such as the pending message, reaction choice or photo choice, that
 * object must also match this task's by identity. Results that no longer apply are dropped. On
 * those paths photo bytes are zeroed, bitmaps recycled and photo requests closed instead of being
 * used.
 */
package app.jalrera.android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;

import app.jalrera.crypto.ChatEnvelope;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Applies the result of background work to the activity if its session is still the current one. */
public final class MainUiTask implements Runnable {
    /**
     * kind picks the branch in run. 0 is a notification open, 1 a reaction result, 2 a decoded
     * message, 3 a photo-sharing result and 4 an incoming photo request. Any other value opens a
     * photo. Each branch compares session and generation with the activity before changing
     * the UI.
     */
    public final int kind;
    public final ChatSession session;
    public final int generation;
    public final MainActivity activity;

    /**
     * These are untyped arguments whose meaning depends on kind. For kind 5 the bitmap sits in
     * arg3 and the entry id in arg2.
     */
    public final Object arg1;

    public final Object arg2;
    public final Object arg3;

    /**
     * Builds a kind 0 task. The exception is only tested by type, so a null exception follows the
     * normal path.
     */
    public MainUiTask(MainActivity activity, PendingMessage pendingMessage, ChatSession accountSession, int observedGeneration, UUID peerId, Exception exception) {
        this.kind = 0;
        this.activity = activity;
        this.arg1 = pendingMessage;
        this.session = accountSession;
        this.generation = observedGeneration;
        this.arg2 = peerId;
        this.arg3 = exception;
    }

    public MainUiTask(MainActivity activity, ChatSession session, int generation, Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.session = session;
        this.generation = generation;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    /**
     * Builds a kind 2 task. Unlike the kind 0 constructor, generation comes before session here.
     */
    public MainUiTask(MainActivity activity, int generation, ChatSession session, PendingDecode arg1, ChatEngine.Entry arg2, String arg3) {
        this.kind = 2;
        this.activity = activity;
        this.generation = generation;
        this.session = session;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    /**
     * Builds a kind 5 task, which run handles in its default branch: the bytes go to arg1, the
     * entry id to arg2 and the bitmap to arg3.
     */
    public MainUiTask(MainActivity activity, ChatSession session, int generation, byte[] arg1, Bitmap arg3, UUID arg2) {
        this.kind = 5;
        this.activity = activity;
        this.session = session;
        this.generation = generation;
        this.arg1 = arg1;
        this.arg3 = arg3;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        UUID uuid = null;
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                PendingMessage pendingMessage = (PendingMessage) this.arg1;
                ChatSession session = this.session;
                int generation = this.generation;
                UUID peerId = (UUID) this.arg2;
                Exception exception = (Exception) this.arg3;
                // This is cleared before any check, so the message stops being marked as resolving
                // even when the result is discarded.
                pendingMessage.resolving = false;
                // This is an identity check. If a newer notification replaced this one or the
                // activity is destroyed, the result is dropped.
                if (activity.pendingMessage != pendingMessage || activity.isDestroyed()) {
                    return;
                }
                if (activity.unlocked && activity.session == session && generation == activity.generation) {
                    // The pending message is consumed only on this path. While the activity is
                    // locked, it stays set.
                    activity.pendingMessage = null;
                    // The peer is opened only when expiresAt has not passed and the message
                    // belongs to the signed-in user. Otherwise openPeerId becomes null.
                    if (pendingMessage.expiresAt > System.currentTimeMillis() && session.isSignedIn() && pendingMessage.userId.equals(session.account.userId())) {
                        uuid = peerId;
                    }
                    activity.openPeerId = uuid;
                    // These failure types close the session and show the error instead of the chat
                    // list. Any other exception, or none, continues to the chats.
                    if ((exception instanceof GeneralSecurityException)
                            || (exception instanceof UnauthorizedException)
                            || (exception instanceof AccessDeniedException)) {
                        activity.closeSession();
                        activity.showError(exception);
                        return;
                    }
                    // The chat list is shown in both outcomes. When no peer qualified, a note
                    // explains why nothing opened.
                    activity.showChats(false);
                    if (activity.openPeerId == null) {
                        activity.showMessage("This notification is no longer available. Your chats are below.");
                        return;
                    }
                    return;
                } else if (activity.unlocked) {
                    activity.showChats(false);
                    return;
                } else {
                    return;
                }
            }
            case 1: {
                MainActivity activity = this.activity;
                ChatSession session = this.session;
                int generation = this.generation;
                ChatEngine.Entry entry = (ChatEngine.Entry) this.arg1;
                MainActivity.ReactionChoice choice = (MainActivity.ReactionChoice) this.arg2;
                ChatEngine.Entry updated = (ChatEngine.Entry) this.arg3;
                // The stored choice must be the same object that started this request. If the user
                // chose again in the meantime, the older result is ignored.
                if (!(activity.unlocked && activity.session == session && generation == activity.generation && activity.reactionChoices.get(entry.id()) == choice)) {
                    return;
                }
                HashMap reactionChoices = activity.reactionChoices;
                UUID entryId = entry.id();
                String reaction = updated.reactionMine();
                long expiresAt = updated.expiresAt();
                // Replaces the waiting choice with a settled one that holds the reaction and
                // expiry taken from the updated entry.
                reactionChoices.put(entryId, new MainActivity.ReactionChoice(0, expiresAt, reaction, false));
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                int generation = this.generation;
                ChatSession session = this.session;
                PendingDecode holder = (PendingDecode) this.arg1;
                ChatEngine.Entry entry = (ChatEngine.Entry) this.arg2;
                String text = (String) this.arg3;
                if (!activity.unlocked || generation != activity.generation || activity.session != session) {
                    return;
                }
                Bitmap bitmap;
                // The bitmap is read and the holder's field nulled under the holder's lock, which
                // passes the bitmap from the holder to this task.
                synchronized (holder) {
                    bitmap = holder.bitmap;
                    holder.bitmap = null;
                }
                // The decoded photo is cached only while its peer is the open conversation.
                // Otherwise it is recycled at once.
                if (bitmap != null) {
                    if (holder.peer.userId().equals(activity.openPeerId)) {
                        activity.photoCache.put(entry.id(), bitmap);
                    } else {
                        bitmap.recycle();
                    }
                }
                // The holder is removed and wiped on every current-session path, even when its
                // peer is no longer open.
                activity.pendingDecodes.remove(holder);
                holder.wipe();
                if (!holder.peer.userId().equals(activity.openPeerId)) {
                    return;
                }
                // Works on a copy of the visible entries. Entries matched by EntryMatchPredicate
                // for this entry are removed, the decoded entry is appended, and the list is
                // sorted again with EntryOrderKey.
                ArrayList entries = new ArrayList(activity.visibleEntries);
                entries.removeIf(new EntryMatchPredicate(entry, 1));
                entries.add(entry);
                entries.sort(Comparator.comparingLong(new EntryOrderKey(5)));
                // Only the decoded entry's text is passed, and the bitmap map passed below is
                // empty.
                HashMap texts = new HashMap();
                texts.put(entry.id(), text);
                ChatEngine.Peer peer = holder.peer;
                Map empty = Collections.EMPTY_MAP;
                // Map.entry rejects a null value, hence the explicit empty map when the holder has
                // no reference.
                Map references = holder.reference == null ? empty
                        : Map.ofEntries(Map.entry(
                                entry.id(), holder.reference));
                activity.showConversation(
                        peer, entries, (Map<UUID, String>) texts, (Map<UUID, Bitmap>) empty, (Map<UUID, ChatEnvelope.Reference>) references);
                activity.updatePeer(holder.peer);
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                ChatSession session = this.session;
                int generation = this.generation;
                MainActivity.PhotoChoice choice = (MainActivity.PhotoChoice) this.arg1;
                PhotoRequest request = (PhotoRequest) this.arg2;
                Exception exception = (Exception) this.arg3;
                // This flag is reset first, whether or not the result still applies.
                activity.startingPhotoSharing = false;
                // Besides session and generation, the activity's photo choice must be this exact
                // object.
                if (activity.unlocked && activity.session == session && generation == activity.generation && activity.photoChoice == choice) {
                    activity.photoChoice = null;
                    if (exception != null) {
                        activity.showPhotoSharingError(exception);
                        return;
                    } else {
                        try {
                            PhotoSharingService.start(activity, request);
                            // The remote photos screen opens only when the choice carries no
                            // request of its own. It uses the session id of the request just
                            // started.
                            if (choice.request() == null) {
                                Intent intent = new Intent(activity, RemotePhotosActivity.class)
                                        .putExtra("session", request.sessionId.toString());
                                activity.startActivity(intent);
                            }
                        } catch (RuntimeException runtimeException) {
                            if (request != null) {
                                request.close();
                            }
                            activity.showMessage("Photo sharing could not start. Check Android permissions.");
                        }
                        return;
                    }
                } else if (request != null) {
                    request.close();
                    return;
                } else {
                    return;
                }
            }
            case 4: {
                MainActivity activity = this.activity;
                ChatSession session = this.session;
                int generation = this.generation;
                RemotePhotoSession.Session remoteSession = (RemotePhotoSession.Session) this.arg1;
                UUID requestId = (UUID) this.arg2;
                ChatEngine.Peer peer = (ChatEngine.Peer) this.arg3;
                // The prune runs before any check, so seen entries matched by ValuePredicate are
                // removed even when this request is ignored.
                activity.seenPhotoRequests.entrySet().removeIf(new ValuePredicate(7));
                // The prompt needs an unlocked, idle activity on the same session and generation,
                // with no photo choice or sharing already underway. The break here ends run just
                // as return does.
                if (!(activity.unlocked && !activity.busy && activity.session == session && generation == activity.generation && activity.photoChoice == null && !PhotoSharingService.isActive())) {
                    break;
                } else {
                    Dialog openDialog = activity.activeDialog;
                    // An open dialog drops the request without recording it as seen.
                    if (openDialog == null || !openDialog.isShowing()) {
                        // An id already recorded is ignored, so repeated deliveries raise at most
                        // one prompt or one expiry note.
                        if (activity.seenPhotoRequests.containsKey(remoteSession.id())) {
                            return;
                        }
                        // The id is recorded with its expiry before the time check, so an expired
                        // request also shows its message only once.
                        activity.seenPhotoRequests.put(remoteSession.id(), remoteSession.expiresAt());
                        long expiresAt = remoteSession.expiresAt();
                        long now = System.currentTimeMillis();
                        if (expiresAt <= now) {
                            activity.showMessage("This photo request expired. Ask the contact to request access again.");
                        } else {
                            // photoChoiceAnswered is reset so the new prompt starts unanswered.
                            activity.photoChoice = new MainActivity.PhotoChoice(requestId, peer, remoteSession, 0);
                            activity.photoChoiceAnswered = false;
                            activity.showPhotoChoice();
                        }
                        return;
                    } else {
                        return;
                    }
                }
            }
            default: {
                MainActivity activity = this.activity;
                ChatSession session = this.session;
                int generation = this.generation;
                byte[] photoBytes = (byte[]) this.arg1;
                Bitmap bitmap = (Bitmap) this.arg3;
                UUID entryId = (UUID) this.arg2;
                // On success the bytes and bitmap are handed to openPhoto and are not wiped here.
                if (activity.unlocked && activity.session == session && generation == activity.generation) {
                    try {
                        activity.openPhoto(photoBytes, bitmap, entryId);
                        return;
                    } catch (RuntimeException ignored) {
                        Arrays.fill(photoBytes, (byte) 0);
                        bitmap.recycle();
                        activity.showMessage("Photo unavailable.");
                        return;
                    }
                }
                // For a stale result the photo is wiped and recycled without being shown.
                Arrays.fill(photoBytes, (byte) 0);
                bitmap.recycle();
                return;
            }
        }
    }
}
