/*
 * Tests whether a peer is the requester of a remote photo session by comparing
 * PhotoSessionState.peerId(peer) with session.requester(). Both mode branches run the same
 * comparison, so mode does not change the answer.
 */
package app.jalrera.android;

import java.util.function.Predicate;

public final class RequesterMatchPredicate implements Predicate {
    public final int mode;
    public final RemotePhotoSession.Session session;

    public RequesterMatchPredicate(RemotePhotoSession.Session session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    /**
     * Returns true on an equal id and false otherwise; an argument that is not a peer fails with
     * ClassCastException.
     */
    @Override
    public final boolean test(Object object) {
        boolean matches = true;
        switch (this.mode) {
            default: {
                ChatEngine.Peer peer = (ChatEngine.Peer) object;
                if (PhotoSessionState.peerId(peer).equals(this.session.requester())) {
                    return matches;
                }
                matches = false;
                return matches;
            }
            case 0:
        }
        ChatEngine.Peer peer = (ChatEngine.Peer) object;
        if (PhotoSessionState.peerId(peer).equals(this.session.requester())) {
            return matches;
        }
        matches = false;
        return matches;
    }
}
