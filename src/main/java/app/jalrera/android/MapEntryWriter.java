package app.jalrera.android;

import java.util.HashMap;
import java.util.UUID;
import java.util.function.BiConsumer;

/**
 * BiConsumer for Map.forEach. Mode 0 builds chat summaries, mode 1 merges them through putSummary,
 * and other modes copy byte arrays.
 */
public final class MapEntryWriter implements BiConsumer {
    public final int mode;
    public final HashMap target;

    public MapEntryWriter(HashMap target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void accept(Object t, Object u) {
        switch (this.mode) {
            case 0:
                UUID uuid = (UUID) t;
                PeerStats data = (PeerStats) u;
                ChatListModel.Summary summary;
                // A zero index uses the shared EMPTY summary, and newest is never read.
                if (data.index == 0) {
                    summary = ChatListModel.Summary.EMPTY;
                } else {
                    // oldest may be null here, but newest is dereferenced unguarded, so it must be
                    // set whenever index is nonzero.
                    summary = new ChatListModel.Summary(data.index, data.sinceMillis, data.cursorMillis, data.oldest != null && data.oldest.photo(), data.oldest != null && data.oldest.viewOnce(), data.newest.createdAt(), data.newest.outgoing(), data.newest.photo(), data.newest.viewOnce(), MessageStatus.parse(data.newest.state()), data.lastSeen);
                }
                this.target.put(uuid, summary);
                return;
            case 1:
                UUID uuid2 = (UUID) t;
                ChatListModel.Summary summary2 = (ChatListModel.Summary) u;
                MainActivity.ChatListContents.putSummary(this.target, uuid2, summary2);
                return;
            default:
                String key = (String) t;
                byte[] value = (byte[]) u;
                // Cloned so that later changes to either array don't reach the other.
                this.target.put(key, value.clone());
                return;
        }
    }
}
