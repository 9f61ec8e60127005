package app.jalrera.android;

import java.util.function.Function;

/**
 * Looks up an id by kind: 0 finds an Outbox, 1 a Conversation and any other kind a QueuedControl.
 */
public final class EntityLookupFunction implements Function {

    private final int kind;
    private final GroupController controller;

    public EntityLookupFunction(GroupController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override public Object apply(Object key) {
        int kind = this.kind;
        String id = (String) key;
        switch (kind) {
            case 0:
                return controller.read(GroupChat.Outbox.class, id);
            case 1:
                return controller.read(GroupChat.Conversation.class, id);
            default:
                return controller.read(GroupChat.QueuedControl.class, id);
        }
    }
}
