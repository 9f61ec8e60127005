/*
 * Dispatches one of fourteen numbered jobs or a default by taskId, each unpacking three untyped
 * slots by casting. The casts must match the constructor and taskId a caller used, or run throws
 * ClassCastException. The jobs delete content keys, apply remote settings, check the admin
 * certificate, fill profile fields, open conversations, load history, show a contact verification
 * dialog, scroll to and highlight a message, finish an unlock and report errors. Most UI jobs
 * first compare the activity's session, generation or views with the ones captured, so stale work
 * does nothing.
 */
package app.jalrera.android;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;

import app.jalrera.crypto.ChatEnvelope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public final class MainActivityTask implements Runnable {
    public final int taskId;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public MainActivityTask(MainActivity activity, Object thirdArg, ChatSession secondArg, int taskId) {
        this.taskId = taskId;
        this.firstArg = activity;
        this.thirdArg = thirdArg;
        this.secondArg = secondArg;
    }

    public MainActivityTask(KeyEvent.Callback firstArg, ChatSession secondArg, Object thirdArg, int taskId) {
        this.taskId = taskId;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * This constructor stores its first parameter in secondArg and its second in firstArg. An
     * activity passed first therefore lands in the slot that cases such as 1, 4 and 6 read it
     * from.
     */
    public MainActivityTask(Object firstArg, Object secondArg, Object thirdArg, int taskId) {
        this.taskId = taskId;
        this.secondArg = firstArg;
        this.firstArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                {
                    // Deletes each entry's owned content key, and one failure does not stop the
                    // rest. The first error goes into errors[0] and later ones are attached to it
                    // as suppressed, so the shared one-element array ends up holding a single
                    // exception that carries every failure.
                    ChatSession session = (ChatSession) secondArg;
                    ArrayList<ChatEngine.Entry> entries = (ArrayList<ChatEngine.Entry>) firstArg;
                    Exception[] errors = (Exception[]) thirdArg;
                    MessageWordsCache cache = session.wordsCache;
                    int size = entries.size();
                    for (int index = 0; index < size; ++index) {
                        Object item = entries.get(index);
                        ChatEngine.Entry entry = (ChatEngine.Entry) item;
                        try {
                            session.vault.deleteOwnedContentKey(entry, session.account.userId());
                        } catch (Exception error) {
                            Throwable first = errors[0];
                            if (first == null) {
                                errors[0] = error;
                            } else {
                                first.addSuppressed(error);
                            }
                        } finally {
                            // The words cache drops the entry whether or not the key deletion
                            // succeeded.
                            cache.discard(entry.id());
                        }
                    }
                    return;
                }
            case 1:
                {
                    MainActivity activity = (MainActivity) secondArg;
                    Map devices = (Map) firstArg;
                    RemoteSettings.Settings settings = (RemoteSettings.Settings) thirdArg;
                    // A destroyed activity is left untouched. Otherwise the devices, settings and
                    // loaded flag are all stored before applyRemoteSettings runs, and the render
                    // is scheduled last.
                    if (!activity.isDestroyed()) {
                        activity.adminDevices = devices;
                        activity.remoteSettings = settings;
                        activity.settingsLoaded = true;
                        activity.applyRemoteSettings();
                        activity.scheduleRender();
                    }
                    return;
                }
            case 2:
                {
                    MainActivity activity = (MainActivity) firstArg;
                    ChatSession session = (ChatSession) secondArg;
                    Supplier<RemoteSettingsFetcher> fetcherSupplier = (Supplier<RemoteSettingsFetcher>) thirdArg;
                    try {
                        EnvelopeStore store = activity.getEnvelopeStore();
                        UUID organization = session.identities.pin.userId();
                        Map devices = activity.getAdminDevices();
                        AdminIdentity.Certificate current = store.loadCertificate(devices, organization);
                        AdminOnboarding.Pin pin = session.identities.pin;
                        // A stored certificate whose device id or fingerprint differs from the
                        // session's pin is handed to CertificateTask mode 0 at once, and no fetch
                        // happens in that case.
                        if (current != null && (!pin.deviceId().equals(current.deviceId()) || !pin.fingerprint().equals(current.fingerprint()))) {
                            activity.postTask(new CertificateTask(session, current, 0));
                            activity.scheduleRender();
                        } else if (store.claimAttempt(System.currentTimeMillis(), MainActivity.CERTIFICATE_CHECK_INTERVAL)) {
                            try (RemoteSettingsFetcher fetcher = (RemoteSettingsFetcher) fetcherSupplier.get()) {
                                byte[] bytes = fetcher.fetch();
                                AdminIdentity.Certificate fetched = AdminCertificateParser.parseCertificate(bytes, devices, organization);
                                AdminIdentity.Certificate stored = store.loadCertificate(devices, organization);
                                // The floor is the stored "sequence" preference but never below 3;
                                // with nothing stored, getLong returns 0 and the floor becomes 3.
                                long released = Math.max(3L, store.prefs.getLong("sequence", 0L));
                                long sequence = fetched.sequence();
                                // A fetched certificate is accepted only if its sequence is above
                                // 3, at least the floor and newer than any stored one.
                                // saveEnvelope runs only after those tests pass, and it must also
                                // succeed. With floor 7 and a stored sequence of 7, a fetched 7 is
                                // rejected and an 8 is accepted once saved.
                                if (sequence > 3L && sequence >= released && (stored == null || sequence > stored.sequence()) && store.saveEnvelope(fetched.sequence(), bytes)) {
                                    activity.postTask(new CertificateTask(session, fetched, 1));
                                    activity.scheduleRender();
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    } finally {
                        // The running flag is cleared on every path, including swallowed
                        // exceptions and checks that fetched nothing.
                        activity.certificateCheckRunning = false;
                    }
                    return;
                }
            case 3:
                {
                    TextView label = (TextView) firstArg;
                    ChatSession session = (ChatSession) secondArg;
                    Ui.Field field = (Ui.Field) thirdArg;
                    // The label shows the handle with an @ prefix, while the input field gets the
                    // bare handle.
                    label.setText("@" + session.account.handle());
                    field.input().setText(session.account.handle());
                    return;
                }
            case 4:
                {
                    MainActivity activity = (MainActivity) secondArg;
                    ChatMessage message = (ChatMessage) firstArg;
                    UUID peerId = (UUID) thirdArg;
                    activity.openConversation(message.peer, peerId);
                    return;
                }
            case 5:
                {
                    MainActivity activity = (MainActivity) firstArg;
                    ChatSession session = (ChatSession) secondArg;
                    GroupChat.Conversation conversation = (GroupChat.Conversation) thirdArg;
                    activity.runTask(new GroupInviteTask(session, conversation, 0), new MainActivityTask2(activity, 9));
                    return;
                }
            case 6:
                {
                    MainActivity activity = (MainActivity) secondArg;
                    ScrollView scroll = (ScrollView) firstArg;
                    PeerSyncState state = (PeerSyncState) thirdArg;
                    // Older history loads only if this scroll view is still the activity's message
                    // scroll and sits less than 900dp below the top.
                    if (activity.messageScroll == scroll && scroll.getScrollY() < activity.dp(900)) {
                        activity.loadHistory(state.peer);
                    }
                    return;
                }
            case 7:
                {
                    MainActivity activity = (MainActivity) secondArg;
                    AlertDialogWrapper dialog = (AlertDialogWrapper) firstArg;
                    AtomicReference<ChatEngine.Peer> peerRef = (AtomicReference<ChatEngine.Peer>) thirdArg;
                    // The first dialog is dismissed before any check, so it closes even when the
                    // session is missing or not ready.
                    dialog.dismiss();
                    ChatEngine.Peer peer = peerRef.get();
                    if (activity.session != null && activity.session.isReady()) {
                        ChatSession session = activity.session;
                        String safetyNumber;
                        try {
                            // If the safety number cannot be built from the peer's user id and
                            // identity key, a message is shown and no verification dialog opens.
                            safetyNumber = ChatSession.safetyNumber(peer.userId(), peer.identityKey());
                        } catch (Exception error) {
                            activity.showMessage("The contact identity is invalid.");
                            return;
                        }
                        LinearLayout layout = activity.newColumn();
                        layout.setPadding(activity.dp(24), activity.dp(8), activity.dp(24), activity.dp(16));
                        // The title is the profile name, or the username when the peer has no
                        // profile name.
                        layout.addView(activity.ui.text(peer.profileName() == null ? peer.username() : peer.profileName(), 20, 700, activity.textColor));
                        layout.addView(activity.ui.text("@" + peer.username(), 13, 500, activity.secondaryTextColor));
                        layout.addView(activity.ui.spacer(16));
                        layout.addView(activity.ui.text("Safety number", 13, 600, activity.secondaryTextColor));
                        TextView safety = activity.ui.text(safetyNumber, 13, 500, activity.textColor);
                        safety.setTypeface(Typeface.MONOSPACE);
                        safety.setContentDescription("Contact safety number");
                        safety.setPadding(0, activity.dp(12), 0, activity.dp(16));
                        layout.addView(safety);
                        MaterialCheckBox verified = new MaterialCheckBox(activity, null);
                        verified.setText("I compared this with their Profile > Verify identity in person or through another trusted channel.");
                        verified.setTextSize(13.0f);
                        verified.setTypeface(activity.ui.font(500));
                        layout.addView(verified);
                        ScrollView scroll = new ScrollView(activity);
                        scroll.addView(layout);
                        DialogBuilder builder = new DialogBuilder(activity);
                        builder.title = "Verify contact";
                        builder.customView = scroll;
                        builder.setNegativeButton("Cancel", null);
                        // Both buttons get null listeners here. The show listener, mode 3,
                        // receives the dialog, the checkbox, the session and the peer.
                        builder.setPositiveButton("Add contact", null);
                        AlertDialogWrapper dialogWrapper = new AlertDialogWrapper(builder);
                        dialogWrapper.setOnShowListener(new DialogShowListener2(activity, dialogWrapper, verified, session, peer, 3));
                        activity.showDialog(dialogWrapper);
                    }
                    return;
                }
            case 8:
                {
                    MainActivity activity = (MainActivity) secondArg;
                    ChatEngine.Peer peer = (ChatEngine.Peer) firstArg;
                    ChatEnvelope.Reference reference = (ChatEnvelope.Reference) thirdArg;
                    activity.openConversation(peer, reference.messageId());
                    return;
                }
            case 9:
                {
                    MainActivity activity = (MainActivity) secondArg;
                    AlertDialogWrapper[] dialogHolder = (AlertDialogWrapper[]) firstArg;
                    ChatEngine.Entry entry = (ChatEngine.Entry) thirdArg;
                    // dialogHolder is a one-element array filled by the caller; its dialog is
                    // closed before the author is shown.
                    dialogHolder[0].dismiss();
                    // Entries without a group epoch use peerId as the author, and group entries
                    // use senderId.
                    activity.showAuthor(entry, entry.groupEpoch() == null ? entry.peerId() : entry.senderId());
                    return;
                }
            case 10:
                {
                    MainActivity activity = (MainActivity) firstArg;
                    MaterialCheckBox checkbox = (MaterialCheckBox) thirdArg;
                    ChatSession session = (ChatSession) secondArg;
                    // The session is closed only if the box is checked and the activity still
                    // holds the same session.
                    if (checkbox.isChecked() && activity.session == session) {
                        activity.runTask(new SessionCloseTask(session, 5), new MainActionRunnable(activity, 23));
                    }
                    return;
                }
            case 11:
                {
                    MainActivity activity = (MainActivity) secondArg;
                    PeerSyncState state = (PeerSyncState) firstArg;
                    Exception error = (Exception) thirdArg;
                    // The error is handled only when the captured session and generation are still
                    // current; the loading flag is cleared before handleFatalError runs.
                    if (activity.isCurrent(state.session, state.generation)) {
                        activity.loadingHistory = false;
                        activity.handleFatalError(error);
                    }
                    return;
                }
            case 12:
                {
                    MainActivity activity = (MainActivity) secondArg;
                    ScrollView scroll = (ScrollView) firstArg;
                    View view = (View) thirdArg;
                    if (activity.messageScroll == scroll && view.getParent() == activity.messageList) {
                        int top = view.getTop();
                        int height = view.getHeight();
                        int viewport = scroll.getHeight();
                        int scrollY = scroll.getScrollY();
                        // Scrolling happens only when the view is not fully inside the visible
                        // range.
                        if (top < scrollY || top + height > scrollY + viewport) {
                            int centered;
                            // A view nearly as tall as the viewport, within 48dp, is placed 24dp
                            // below the top; otherwise it is centred. For example, a viewport of
                            // 1000 and a height of 200 give an offset of 400, so the target is top
                            // minus 400.
                            if (height >= viewport - activity.dp(48)) {
                                centered = activity.dp(24);
                            } else {
                                centered = (viewport - height) / 2;
                            }
                            // The target is clamped between 0 and the list height minus the
                            // viewport, so the scroll never runs past either end.
                            scroll.smoothScrollTo(0, Math.max(0, Math.min(top - centered, activity.messageList.getHeight() - viewport)));
                        }
                        // Any previous highlight is cleared first. The new one starts fully
                        // transparent and FadeHighlightTask animates it from startTime on each
                        // animation frame.
                        activity.clearHighlight();
                        ColorDrawable highlight = new ColorDrawable(UiFactory.highlightColor);
                        highlight.setAlpha(0);
                        view.setForeground(highlight);
                        activity.highlightedView = view;
                        long startTime = SystemClock.uptimeMillis();
                        activity.highlightAnimation = new FadeHighlightTask(activity, view, startTime, highlight);
                        view.postOnAnimation(activity.highlightAnimation);
                    }
                    return;
                }
            case 13:
                {
                    MainActivity activity = (MainActivity) firstArg;
                    byte[] authentication = (byte[]) thirdArg;
                    ChatSession session = (ChatSession) secondArg;
                    // The authentication bytes are zeroed on every path, even when the session has
                    // since changed and nothing else happens.
                    Arrays.fill(authentication, (byte) 0);
                    if (activity.session == session) {
                        activity.finishUnlock(session, true);
                        activity.showHome(session, false);
                    }
                    return;
                }
            default:
                {
                    MainActivity activity = (MainActivity) firstArg;
                    ChatSession session = (ChatSession) secondArg;
                    Exception error = (Exception) thirdArg;
                    // The busy state is cleared and the error shown only if the activity still
                    // holds the session that failed.
                    if (activity.session == session) {
                        activity.setBusy(false);
                        activity.showError(error);
                    }
                    return;
                }
        }
    }
}
