package app.jalrera.android;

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
        // Kind must match the runtime type of the argument, otherwise the cast fails.
        switch (kind) {
            case 0:
                return ((GroupRoster.Member) arg).userId().equals(this.peer.userId());
            case 1: {
                ChatEngine.Peer candidate = (ChatEngine.Peer) arg;
                return candidate.userId().equals(this.peer.userId());
            }
            case 2: {
                GroupChat.Member member = (GroupChat.Member) arg;
                return member.userId().equals(this.peer.userId());
            }
            case 3: {
                ChatMessage message = (ChatMessage) arg;
                // This test has a side effect, so use it only where matches are removed, such as
                // with removeIf.
                if (!message.peer.userId().equals(this.peer.userId())) return false;
                // Matching messages are wiped before being removed.
                message.wipe();
                return true;
            }
            case 4: {
                ChatMessage message = (ChatMessage) arg;
                return message.peer.userId().equals(this.peer.userId());
            }
            default:
                // This kind compares peer keys from PhotoSessionState instead of user ids.
                return PhotoSessionState.peerKey((ChatEngine.Peer) arg).equals(PhotoSessionState.peerKey(this.peer));
        }
    }
}
