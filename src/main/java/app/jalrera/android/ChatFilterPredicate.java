/*
 * Filters chat ids against the current chat-list contents. Kind 0 keeps chats that
 * AppHelpers.hasUnread accepts, given the chat's summary and whether it is in the marked set. Any
 * other kind keeps every chat that is not pinned.
 */
package app.jalrera.android;

import java.util.UUID;
import java.util.function.Predicate;

public final class ChatFilterPredicate implements Predicate {
    public final int kind;
    public final MainActivity.ChatListContents contents;

    public ChatFilterPredicate(MainActivity.ChatListContents contents, int kind) {
        this.kind = kind;
        this.contents = contents;
    }

    @Override public final boolean test(Object value) {
        UUID chatId = (UUID) value;
        switch (kind) {
            case 0:
                return AppHelpers.hasUnread(contents.summary(chatId), contents.marked().contains(chatId));
            default:
                return !contents.pinned().contains(chatId);
        }
    }
}
