/*
 * Background action for a group invitation, run as a ThrowingRunnable so failures propagate to the
 * caller. Kind 0 removes the signed-in account's own user from the group. Any other kind accepts
 * the invitation in a fixed order: it looks up the current conversation, checks its snapshot,
 * requires the invitation, posts the acceptance with the snapshot revision, and applies the
 * snapshot the relay returns.
 */
package app.jalrera.android;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class GroupInviteTask implements ThrowingRunnable {
  public final int kind;
  public final ChatSession session;
  public final GroupChat.Conversation conversation;

  public GroupInviteTask(ChatSession session, GroupChat.Conversation conversation, int kind) {
    this.kind = kind;
    this.session = session;
    this.conversation = conversation;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0: {
        ChatSession session = this.session;
        GroupChat.Conversation conversation = this.conversation;
        session.groups.removeMember(conversation.id(), session.account.userId());
      }
        return;
      default: {
        ChatSession session = this.session;
        GroupChat.Conversation conversation = this.conversation;
        GroupController groups = session.groups;
        UUID id = conversation.id();
        // The conversation is looked up again by id instead of using the captured one, so the
        // checks and the revision come from the latest local state.
        GroupChat.Conversation current = groups.find(id);
        // The task throws NullPointerException if the group is no longer known locally.
        Objects.requireNonNull(current);
        groups.checkSnapshot(current.snapshot());
        // Accepting is only allowed once the encrypted invitation has arrived.
        if (!groups.hasInvitation(current)) {
          throw new SecurityException("Wait for the encrypted invitation");
        }
        RelayApi relay = groups.session.api;
        String path = GroupController.groupPath(id) + "/accept";
        // Local state is replaced only with the snapshot the relay returns, so a failed call
        // leaves it unchanged.
        groups.applySnapshot(
            relay.call(
                "POST",
                path,
                Map.of("revision", current.snapshot().revision()),
                GroupChat.Snapshot.class));
      }
        return;
    }
  }
}
