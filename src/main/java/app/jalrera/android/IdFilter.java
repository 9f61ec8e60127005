/*
 * A Predicate that tests elements against a shared id set, with the mode choosing the element
 * type. Mode 0 wipes each message whose peer is listed, so every true result also leaves a wiped
 * message. Mode 1 passes entries unless they are outgoing with a listed album. Mode 2 matches
 * entry ids. Mode 3 passes "entry/" keys that are not in the set. Other modes match plain UUIDs.
 */
package app.jalrera.android;

import java.util.HashSet;
import java.util.UUID;
import java.util.function.Predicate;

public final class IdFilter implements Predicate {
    public final int mode;
    public final HashSet ids;

    public IdFilter(HashSet ids, int mode) {
        this.mode = mode;
        this.ids = ids;
    }

    @Override
    public final boolean test(Object element) {
        boolean z = false;
        switch (this.mode) {
            case 0:
                ChatMessage chatMessage = (ChatMessage) element;
                if (this.ids.contains(chatMessage.peer.userId())) {
                    chatMessage.wipe();
                    z = true;
                }
                return z;
            case 1:
                ChatEngine.Entry entry = (ChatEngine.Entry) element;
                if (entry.album() == null || !entry.outgoing() || !this.ids.contains(entry.album().id())) {
                    z = true;
                }
                return z;
            case 2:
                ChatEngine.Entry entry2 = (ChatEngine.Entry) element;
                return this.ids.contains(entry2.id());
            case 3:
                String key = (String) element;
                return key.startsWith("entry/") && !this.ids.contains(key);
            default:
                return this.ids.contains((UUID) element);
        }
    }
}
