package app.jalrera.android;

/**
 * The service's side of a running photo session: DispatchReceiver reads it when the screen locks,
 * and CleanupTask stops its job, the worker that runs the exchange.
 */
public final class PhotoShareSession {
    public final PhotoRequest request;
    public volatile boolean started, ended, closing;
    public f8.PhotoServerJob job;

    public PhotoShareSession(PhotoRequest request) {
        this.request = request;
    }

    /** Photos go only to a contact the ready account knows, has not blocked and whose identity is unchanged. */
    public static boolean canShare(ChatSession session, ChatEngine.Peer peer) {
        return peer != null && session.isReady() && session.isKnownContact(peer.userId()) && session.isVerified(peer.userId());
    }
}
