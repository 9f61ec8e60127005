package app.jalrera.android;

import java.util.Collections;
import java.util.function.Consumer;

/**
 * Applies a presence toggle result only if no newer request has started.
 */
public final class ToggleResultConsumer implements Consumer {

    private final ChatSession session;
    private final long version;

    public ToggleResultConsumer(ChatSession session, long version) {
        this.session = session;
        this.version = version;
    }

    @Override public void accept(Object result) {
        Boolean enabled = (Boolean) result;
        // A stale result is dropped; a null result throws when unboxed.
        if (version != session.presenceRequestSeq) return;
        session.presenceEnabled = enabled;
        if (!enabled) {
            PresencePoller poller = session.presence;
            // Disabling presence clears the known presences at once.
            poller.presences = Collections.emptyMap();
        }
    }
}
