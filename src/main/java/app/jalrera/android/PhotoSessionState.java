package app.jalrera.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State of one remote photo session, shared by the service's worker and RemotePhotosActivity:
 * status, the owner's photo ids with paging, and the thumbnail cache with its request queue.
 * Locked on itself; photos is also locked on its own.
 */
public final class PhotoSessionState {
    public final ShareSession share;
    public final RemotePhotoState viewer = new RemotePhotoState();
    /** Bumped on every change the screen shows. */
    public volatile long revision;
    public volatile String statusMessage = "";
    /** The requester's grid stays hidden until the owner allows access. */
    public volatile boolean hidden = true;
    /** Pages the owner has still to send before the grid can show; uploadState is the progress text. */
    public long pendingUploads;
    public volatile String uploadState;
    public final List<Long> photos = new ArrayList<>();
    public final Map<Long, byte[]> thumbnails = new HashMap<>();
    /** Thumbnails the owner could not send, and those asked for and not yet come. */
    public final Set<Long> failed = new HashSet<>(), requested = new LinkedHashSet<>();
    public boolean stopped, running, hasMore, loading, loaded, loadMoreRequested, lastResult;
    /** When the requester started waiting for the owner's approval; 0 once allowed. */
    public long pendingSince;

    public PhotoSessionState(ShareSession share) {
        this.share = share;
    }

    /** The contact a session names: user, device and identity key. */
    public static ChatEngine.Contact peerId(ChatEngine.Peer peer) {
        return new ChatEngine.Contact(peer.userId(), peer.deviceId(), peer.identityKey());
    }

    /** The user and identity key, whatever the device. */
    public static Object peerKey(ChatEngine.Peer peer) {
        return Arrays.asList(peer.userId(), peer.identityKey());
    }
}
