package app.jalrera.android;

import java.util.function.Function;

/**
 * Looks up an id by kind: 0 finds an Outbox, 1 a Conversation and any other kind a QueuedControl.
 * The casts only check the type of what find returns.
 */
public final class EntityLookupFunction implements Function {

    private final int kind;
    private final GroupController repository;

    public EntityLookupFunction(GroupController repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override public Object apply(Object o) {
        int kind = this.kind;
        String id = (String) o;
        switch (kind) {
            case 0:
                return (GroupChat.Outbox) repository.read(GroupChat.Outbox.class, id);
            case 1:
                return (GroupChat.Conversation) repository.read(GroupChat.Conversation.class, id);
            default:
                return (GroupChat.QueuedControl) repository.read(GroupChat.QueuedControl.class, id);
        }
    }
}
