/*
 * Predicate whose mode picks one of three tests over differently typed items. Mode 0 keeps the
 * conversation with a given id unless the session hides it. Mode 1 keeps peers the session knows
 * who are not already members of the active conversation. Other modes keep map entries whose key
 * is absent from a seen set; as a side effect, each such row holder is reset and its extra slots
 * are added to a stale set.
 */
package app.jalrera.android;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public final class ConversationFilter implements Predicate {
    public final int mode;
    public final Object first;
    public final Object second;

    public ConversationFilter(Serializable second, Object first, int mode) {
        // This constructor takes second before first.
        this.mode = mode; this.second = second; this.first = first;
    }
    public ConversationFilter(ChatSession session, GroupChat.Conversation activeConversation) {
        this.mode = 1; this.first = session; this.second = activeConversation;
    }

    @Override public boolean test(Object item) {
        switch (mode) {
            case 0: {
                UUID personalConversationId = (UUID) second;
                ChatSession model = (ChatSession) first;
                GroupChat.Conversation conversation = (GroupChat.Conversation) item;
                return conversation.id().equals(personalConversationId)
                        && !model.groups.isHidden(conversation);
            }
            case 1: {
                ChatSession model = (ChatSession) first;
                GroupChat.Conversation active = (GroupChat.Conversation) second;
                ChatEngine.Peer peer = (ChatEngine.Peer) item;
                return model.hasUser(peer.userId())
                        && active.snapshot().members().stream().noneMatch(new SameUserPredicate(peer, 2));
            }
            default: {
                HashSet seen = (HashSet) second;
                Set stale = (HashSet) first;
                Map.Entry entry = (Map.Entry) item;
                // Entries already seen return false untouched, so only the kept entries are reset
                // and collected.
                if (seen.contains(entry.getKey())) return false;
                ((AlbumRowViewHolder) entry.getValue()).reset();
                stale.addAll(((AlbumRowViewHolder) entry.getValue()).extraSlots); return true;
            }
        }
    }
}
