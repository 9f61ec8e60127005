package app.jalrera.android;

import app.jalrera.crypto.GroupRoster;

import java.util.UUID;
import java.util.function.Predicate;

// Predicate that matches records against a UUID; the mode picks the record type. Mode 5 also performs the
// matched action, and the default mode matches roster members whose id differs.

public final class IdMatcher implements Predicate
{

    public final int matchMode;
    public final UUID userId;

    public IdMatcher(final UUID userId, final int matchMode) {
        this.matchMode = matchMode;
        this.userId = userId;
    }

    @Override
    public final boolean test(final Object o) {
        // Each mode casts to a different type, so a record of the wrong type throws
        // ClassCastException.
        return switch (matchMode) {
            case 0 -> ((ChatEngine.Peer) o).userId().equals(userId);
            case 1 -> ((ChatEngine.Contact) o).userId().equals(userId);
            case 2 -> ((GroupChat.Member) o).userId().equals(userId);
            case 3 -> GroupChat.Snapshot.isMemberWithId(userId, (GroupChat.Member) o);
            case 4 -> ((ChatEngine.Peer) o).userId().equals(userId);
            case 5 -> {
                final PeerAction peerAction = (PeerAction) o;
                if (!peerAction.peer.userId().equals(userId)) {
                    yield false;
                }
                // Side effect: when this predicate is used as a filter, every matching peer's
                // action runs.
                peerAction.perform();
                yield true;
            }
            case 6 -> ((ChatEngine.Entry) o).id().equals(userId);
            // Negated, unlike the other modes: this matches roster members whose id is not the
            // given one.
            default -> !((GroupRoster.Member) o).userId().equals(userId);
        };
    }
}
