package app.jalrera.android;

/** Downloads the media of a direct or group message. */
public final class MediaLoader {
    /**
     * Selects the source and item types. 0 is RelayApi with ChatEngine.Incoming and 1 is
     * ChatSession with ChatEngine.Incoming. 2 is RelayApi with GroupChat.Message, and any other
     * value is GroupController with GroupChat.Message. A mismatch throws ClassCastException.
     */
    public final int kind;

    public final Object source;
    public final Object item;

    public MediaLoader(Object source, Object item, int kind) {
        this.kind = kind;
        this.source = source;
        this.item = item;
    }

    public final byte[] load() throws HttpException {
        switch (kind) {
            case 0:
                RelayApi relay = (RelayApi) source;
                ChatEngine.Incoming incoming = (ChatEngine.Incoming) item;
                return relay.download(incoming.mediaId());
            case 1: {
                ChatSession session = (ChatSession) source;
                ChatEngine.Incoming item = (ChatEngine.Incoming) this.item;
                return session.api.download(item.mediaId());
            }
            case 2: {
                RelayApi relayApi = (RelayApi) source;
                GroupChat.Message item = (GroupChat.Message) this.item;
                return relayApi.groupMedia(item.groupId(), item.id());
            }
            default: {
                GroupController groups = (GroupController) source;
                GroupChat.Message message = (GroupChat.Message) item;
                return groups.session.api.groupMedia(message.groupId(), message.id());
            }
        }
    }
}
