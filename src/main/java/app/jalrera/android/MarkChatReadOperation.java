package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

import java.util.ArrayList;
import java.util.List;

/** Marks a chat read: its unread entries (by key) become READ with read receipts, and the unread mark goes. */
public final class MarkChatReadOperation implements SecureVault.Operation {
    public final ChatSession session;
    public final List<String> keys;
    public final java.util.UUID chatId;

    public MarkChatReadOperation(ChatSession session, ArrayList<String> keys, java.util.UUID chatId) {
        this.session = session;
        this.keys = keys;
        this.chatId = chatId;
    }

    @Override public Object execute() {
        var entries = new ArrayList<ChatEngine.Entry>();
        for (String key : keys) {
            var entry = session.read(ChatEngine.Entry.class, key);
            if (entry != null) entries.add(entry);
        }
        new DeferredAction(4, session, entries).execute();
        new DeferredAction(18, session, chatId).execute();
        return null;
    }
}
