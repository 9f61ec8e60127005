/*
 * Accepts a ChatEngine.Peer only when it stands for the given group member. Every kind value takes
 * the same path: the session must know the peer's user, the user and device IDs must equal the
 * member's, and the identity keys must be equal.
 */
package app.jalrera.android;

import java.util.function.Predicate;

public final class MemberMatcher implements Predicate {
    public final int kind;
    public final GroupController controller;
    public final GroupChat.Member member;

    public MemberMatcher(GroupController controller, GroupChat.Member member, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.member = member;
    }

    @Override
    public boolean test(Object entry) {
        ChatEngine.Peer peer = (ChatEngine.Peer) entry;
        switch (kind) {
            case 0:
            default:
                if (!controller.session.hasUser(peer.userId())
                        || !peer.userId().equals(member.userId())
                        || !peer.deviceId().equals(member.deviceId())) {
                    return false;
                }
                return peer.identityKey().equals(member.identityKey());
        }
    }
}
