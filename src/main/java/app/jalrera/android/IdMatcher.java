package app.jalrera.android;

import app.jalrera.crypto.GroupRoster;

import java.util.UUID;
import java.util.function.Predicate;

// Predicate that matches records against a UUID; the mode picks the record type. Mode 5 also performs the
// matched action, and the default mode matches roster members whose id differs.

public final class IdMatcher implements Predicate
{

    public final int matchMode;
    public final UUID id;

    public IdMatcher(final UUID id, final int matchMode) {
        this.matchMode = matchMode;
        this.id = id;
    }

    @Override
    public final boolean test(final Object element) {
        // Each mode casts to a different type, so a record of the wrong type throws
        // ClassCastException.
        return switch (matchMode) {
            case 0 -> ((ChatEngine.Peer) element).userId().equals(id);
            case 1 -> ((ChatEngine.Contact) element).userId().equals(id);
            case 2 -> ((GroupChat.Member) element).userId().equals(id);
            case 3 -> GroupChat.Snapshot.isMemberWithId(id, (GroupChat.Member) element);
            case 4 -> ((ChatEngine.Peer) element).userId().equals(id);
            case 5 -> {
                final PeerAction peerAction = (PeerAction) element;
                if (!peerAction.peer.userId().equals(id)) {
                    yield false;
                }
                // Side effect: when this predicate is used as a filter, every matching peer's
                // action runs.
                peerAction.perform();
                yield true;
            }
            case 6 -> ((ChatEngine.Entry) element).id().equals(id);
            // Negated, unlike the other modes: this matches roster members whose id is not the
            // given one.
            default -> !((GroupRoster.Member) element).userId().equals(id);
        };
    }
}
