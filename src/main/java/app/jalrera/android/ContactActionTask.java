/*
 * Dispatches a contact action to MainActivity by the kind number fixed at construction. Kinds 0 to
 * 6 each forward the peer to one activity method. Any other kind sends the composer's text to the
 * peer: it first turns typed emoticons into emoji, then builds a reply reference from the
 * activity's reply state, and clears that state once sending succeeds.
 */
package app.jalrera.android;

import android.text.Editable;

import app.jalrera.crypto.ChatEnvelope;

import java.util.ArrayList;

/** Runs one of several peer actions on MainActivity, chosen by kind. */
public final class ContactActionTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final ChatEngine.Peer peer;

    public ContactActionTask(MainActivity activity, ChatEngine.Peer peer, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.peer = peer;
    }

    @Override
    public void run() {
        final int kind = this.kind;
        final ChatEngine.Peer peer = this.peer;
        final MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.openChat(peer);
                break;
            case 1:
                activity.openChat(peer);
                break;
            case 2:
                activity.confirmClearChat(peer);
                break;
            case 3:
                activity.confirmRemoveContact(peer);
                break;
            case 4:
                activity.showContactDetails(peer);
                break;
            case 5:
                activity.showUserId(peer.userId());
                break;
            case 6:
                activity.openChat(peer);
                break;
            // Kinds 0, 1 and 6 all call openChat with the same peer.
            default:
                // Resolve every emoticon into its emoji first so nothing is sent as text.
                final EmoticonTextWatcher watcher = activity.emoticonWatcher;
                final Editable text = activity.messageInput.getText();
                // This flag is set for the whole rewrite and reset in finally, so the watcher is
                // switched back on even if a replace throws.
                watcher.suppressed = true;
                try {
                    final ArrayList<Emoticons.Found> matches = new ArrayList<>();
                    final int length = text.length();
                    int start = 0;
                    // The loop splits the text into runs of non-space characters, with an
                    // exclusive end. For "hi :)" (length 5) it checks 0..2 and then 3..5.
                    while (start < length) {
                        if (EmoticonTable.isSpaceChar(text.charAt(start))) {
                            start++;
                            continue;
                        }
                        int end;
                        for (end = start + 1; end < length && !EmoticonTable.isSpaceChar(text.charAt(end)); end++) {
                        }
                        final Emoticons.Found match = EmoticonTable.find(text, start, end);
                        if (match != null) {
                            matches.add(match);
                        }
                        start = end;
                    }
                    // Replace from the end so earlier offsets stay valid.
                    for (int index = matches.size() - 1; index >= 0; index--) {
                        final Emoticons.Found match = matches.get(index);
                        // Matches that already carry a matching span are left in place.
                        if (!EmoticonTextWatcher.hasMatchingSpan(text, match)) {
                            text.replace(match.start(), match.end(), match.emoji());
                        }
                    }
                    watcher.pendingChange = null;
                } finally {
                    watcher.suppressed = false;
                }
                // The text is read again after the rewrite, and text that is only whitespace is
                // never sent.
                final String body = activity.messageInput.getText().toString();
                if (!body.trim().isEmpty()) {
                    // A reply reference exists only while replyEntry is set. It pairs that entry's
                    // id and direction with the stored reply text.
                    final ChatEnvelope.Reference reference = activity.replyEntry == null
                            ? null
                            : new ChatEnvelope.Reference(
                                    activity.replyEntry.id(),
                                    activity.replyText,
                                    activity.replyEntry.outgoing());
                    // Composer and reply state are cleared only when sendMessage reports success;
                    // otherwise the typed text stays for another try.
                    if (activity.sendMessage(peer, body, null, activity.selectedExpiry, reference, null)) {
                        activity.messageInput.setText("");
                        activity.replyEntry = null;
                        activity.replyText = null;
                        activity.refreshComposer();
                    }
                }
                break;
        }
    }
}
