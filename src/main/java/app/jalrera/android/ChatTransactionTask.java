/*
 * Wraps one of two jobs behind untyped slots, and the constructor used decides which. execute
 * updates a stored group acknowledgement inside a vault operation. run walks a list of chats and
 * marks each one. execute casts the slots the way the first constructor fills them and run the way
 * the second does, so calling the other method throws ClassCastException. markHeld picks the
 * branch in both jobs.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

import java.util.ArrayList;
import java.util.UUID;

public final class ChatTransactionTask implements SecureVault.Operation, ThrowingRunnable {
    public final boolean markHeld;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public ChatTransactionTask(GroupController groups, GroupChat.Ack ack, String id, boolean markHeld) {
        this.firstArg = groups;
        this.secondArg = ack;
        this.thirdArg = id;
        this.markHeld = markHeld;
    }

    /**
     * Here markHeld holds the markRead value.
     */
    public ChatTransactionTask(ArrayList<UUID> targets, boolean markRead, ChatSession session, MainActivity.ChatListContents contents) {
        this.firstArg = targets;
        this.markHeld = markRead;
        this.secondArg = session;
        this.thirdArg = contents;
    }

    @Override
    public Object execute() {
        GroupController groups = (GroupController) firstArg;
        GroupChat.Ack ack = (GroupChat.Ack) secondArg;
        String id = (String) thirdArg;
        // The stored value is changed only while it still equals the given ack; a missing or
        // different entry is left as it is.
        if (ack.equals(groups.read(GroupChat.Ack.class, id))) {
            if (markHeld) {
                // Saves a copy that keeps the group id, id and expiry, with its last field set to
                // "held".
                groups.save(new GroupChat.Ack(ack.groupId(), ack.id(), ack.expiresAt(), "held"), id);
            } else {
                groups.vault.remove(id);
            }
        }
        return null;
    }

    @Override
    public void run() {
        ArrayList<UUID> targets = (ArrayList<UUID>) firstArg;
        ChatSession session = (ChatSession) secondArg;
        MainActivity.ChatListContents contents = (MainActivity.ChatListContents) thirdArg;
        for (UUID targetId : targets) {
            if (markHeld) {
                // Each target is checked only when the loop reaches it, so a failure partway
                // through leaves the earlier chats already handled.
                if (session.account == null || !session.hasChat(targetId)) {
                    throw new SecurityException("Chat is unavailable");
                }
                ArrayList<String> entryKeys = new ArrayList<>();
                session.collectUnreadKeys(targetId, key -> entryKeys.add(key));
                session.vault.transaction(new MarkChatReadOperation(session, entryKeys, targetId));
                continue;
            }
            // Only chats that hasUnread reports as not unread, given their summary and whether
            // they are in the marked set, get the mark operation; the others are skipped.
            if (!AppHelpers.hasUnread(contents.summary(targetId), contents.marked().contains(targetId))) {
                if (session.account == null || !session.hasChat(targetId)) {
                    throw new SecurityException("Chat is unavailable");
                }
                session.vault.transaction(new ChatMarkOperation(session, true, targetId, 2));
            }
        }
    }
}
