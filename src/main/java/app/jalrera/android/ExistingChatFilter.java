package app.jalrera.android;

import java.util.UUID;
import java.util.function.Predicate;

/** Keeps the ids of chats the session still has; a pin of a removed chat does not count. */
public final class ExistingChatFilter implements Predicate<UUID> {
    public final ChatSession session;
    public final int kind;

    public ExistingChatFilter(ChatSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override public boolean test(UUID chatId) {
        return session.hasChat(chatId);
    }
}
