package app.jalrera.android;

/**
 * The service's side of a running photo session: DispatchReceiver reads it when the screen locks,
 * and CleanupTask stops its job, the worker that runs the exchange.
 */
public final class PhotoShareSession {
    public final PhotoRequest options;
    public volatile boolean started, ended, closing;
    public f8.PhotoServerJob job;

    public PhotoShareSession(PhotoRequest options) {
        this.options = options;
    }

    /** Photos go only to a contact the ready account knows, has not blocked and whose identity is unchanged. */
    public static boolean canShare(ChatSession env, ChatEngine.Peer peer) {
        return peer != null && env.isReady() && env.isKnownContact(peer.userId()) && env.isVerified(peer.userId());
    }
}
