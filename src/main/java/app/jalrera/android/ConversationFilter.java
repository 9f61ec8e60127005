package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Whether an item passes depends on mode, and first and second are cast differently per mode.
 */
public final class ConversationFilter implements Predicate {
    public final int mode;
    public final Object first;
    public final Object second;

    public ConversationFilter(Serializable callback, Object argument, int mode) {
        // This constructor puts callback into second and argument into first.
        this.mode = mode; this.second = callback; this.first = argument;
    }
    public ConversationFilter(ChatSession avatarModel, GroupChat.Conversation activeConversation) {
        this.mode = 1; this.first = avatarModel; this.second = activeConversation;
    }

    @Override public boolean test(Object o) {
        switch (mode) {
            case 0: {
                UUID personalConversationId = (UUID) second;
                ChatSession model = (ChatSession) first;
                GroupChat.Conversation conversation = (GroupChat.Conversation) o;
                ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
                // Keeps only the personal conversation, and only while it is not hidden.
                return conversation.id().equals(personalConversationId)
                        && !model.groups.isHidden(conversation);
            }
            case 1: {
                ChatSession model = (ChatSession) first;
                GroupChat.Conversation active = (GroupChat.Conversation) second;
                ChatEngine.Peer peer = (ChatEngine.Peer) o;
                ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
                // Keeps known users who are not yet members of the active conversation.
                return model.hasUser(peer.userId())
                        && active.snapshot().members().stream().noneMatch(new SameUserPredicate(peer, 2));
            }
            default: {
                HashSet seen = (HashSet) second;
                Set stale = (HashSet) first;
                Map.Entry entry = (Map.Entry) o;
                ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
                // Rows already seen are kept out untouched. Every other row is reset, its keys are
                // added to stale, and it passes.
                if (seen.contains(entry.getKey())) return false;
                ((AlbumRowViewHolder) entry.getValue()).reset();
                stale.addAll(((AlbumRowViewHolder) entry.getValue()).extraSlots); return true;
            }
        }
    }
}
