package app.jalrera.android;

import java.util.function.Predicate;

/**
 * Matches a peer against a fixed entry's peer, or an entry against the
 * fixed entry's id, without capturing the entry in a lambda.
 */
public final class EntryMatchPredicate implements Predicate<Object> {
    public final int mode;

    public final ChatEngine.Entry entry;

    public EntryMatchPredicate(ChatEngine.Entry entry, int mode) {
        this.mode = mode;
        this.entry = entry;
    }

    @Override
    public boolean test(Object element) {
        int mode = this.mode;
        ChatEngine.Entry entry = this.entry;
        return switch (mode) {
            // Mode 0 expects peers and every other mode expects entries. Any other element type
            // throws ClassCastException.
            case 0 -> ((ChatEngine.Peer) element).userId().equals(entry.peerId());
            default -> ((ChatEngine.Entry) element).id().equals(entry.id());
        };
    }
}
