package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;
import app.jalrera.crypto.GroupRoster;

import java.util.function.Predicate;

/** Matches items that belong to the same user as {@code peer}; {@code kind} selects the item type. */
public final class SameUserPredicate implements Predicate {
    public final int kind;
    public final ChatEngine.Peer peer;

    public SameUserPredicate(ChatEngine.Peer peer, int kind) {
        this.kind = kind;
        this.peer = peer;
    }

    @Override
    public final boolean test(Object arg) {
        int kind = this.kind;
        // Kind must match the runtime type of the argument, otherwise the cast fails.
        switch (kind) {
            case 0:
                return ((GroupRoster.Member) arg).userId().equals(this.peer.userId());
            case 1: {
                ChatEngine.Peer p = (ChatEngine.Peer) arg;
                ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
                return p.userId().equals(this.peer.userId());
            }
            case 2: {
                GroupChat.Member d = (GroupChat.Member) arg;
                ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
                return d.userId().equals(this.peer.userId());
            }
            case 3: {
                ChatMessage m = (ChatMessage) arg;
                ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
                // This test has a side effect, so use it only where matches are removed, such as
                // with removeIf.
                if (!m.peer.userId().equals(this.peer.userId())) return false;
                // Matching messages are wiped before being removed.
                m.wipe();
                return true;
            }
            case 4: {
                ChatMessage m = (ChatMessage) arg;
                ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
                return m.peer.userId().equals(this.peer.userId());
            }
            default:
                // This kind compares peer keys from PhotoSessionState instead of user ids.
                return PhotoSessionState.peerKey((ChatEngine.Peer) arg).equals(PhotoSessionState.peerKey(this.peer));
        }
    }
}
