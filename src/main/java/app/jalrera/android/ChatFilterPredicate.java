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

    /**
     * Kind 0 keeps chats that hasUnread accepts, taking the marked set into account. Other kinds
     * keep chats that are not pinned.
     */
    @Override public final boolean test(Object o) {
        UUID c = (UUID) o;
        switch (kind) {
            case 0:
                return AppHelpers.hasUnread(contents.summary(c), contents.marked().contains(c));
            default:
                return !contents.pinned().contains(c);
        }
    }
}
