/*
 * Adds contacts to a group that this session owns and applies the snapshot the relay returns. run
 * checks that the group exists and that the session owns and can manage it, then checks the member
 * limit. It turns each peer into a contact and posts the invite with the current snapshot
 * revision.
 */
package app.jalrera.android;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The owner invites contacts to a group (at most 200 members with the owner); the invitations follow as controls. */
public final class GroupMembersTask implements ThrowingRunnable {
    public final ChatSession session;
    public final UUID groupId;
    public final List<ChatEngine.Peer> peers;

    public GroupMembersTask(ChatSession session, UUID groupId, List<ChatEngine.Peer> peers) {
        this.session = session;
        this.groupId = groupId;
        this.peers = peers;
    }

    @Override public void run() {
        var groups = session.groups;
        var conversation = groups.find(groupId);
        if (conversation == null || !groups.isOwner(conversation) || !groups.canManage(conversation)) throw new SecurityException("Only the group owner adds members");
        // The limit adds every requested peer to the current snapshot members without removing
        // duplicates, so 195 members and 6 peers fail.
        if (conversation.snapshot().members().size() + peers.size() > 200) throw new IllegalArgumentException("A group has at most 200 members");
        var members = new ArrayList<ChatEngine.Contact>();
        for (var peer : peers) members.add(new ChatEngine.Contact(peer.userId(), peer.deviceId(), peer.identityKey()));
        groups.applySnapshot(session.api.call("POST", GroupController.groupPath(groupId) + "/members",
                new GroupChat.Invite(conversation.snapshot().revision(), members), GroupChat.Snapshot.class));
    }
}
