/*
 * run() is a worker loop. A requester first waits for the owner's approval; then each turn sends
 * at most one sealed frame and, in the same exchange call, acknowledges the last packet received.
 * Any packet returned is opened and passed to serve() on the owner's side or to receive() on the
 * requester's side. The requester's next() takes work from the shared PhotoSessionState in
 * priority order: a pending full photo, then a page, then one thumbnail not yet asked for. The
 * owner's next() drains the outbox that serve() fills. Any exception, including an interrupt
 * during a sleep, leaves the loop and ends sharing through the service.
 */
package app.jalrera.android;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.provider.MediaStore;

import app.jalrera.crypto.SignalClient;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

/**
 * One side of a remote photo session. Frames go end to end encrypted (the Signal session with the
 * peer) through the relay's exchange, one up and one down per call. The requester asks for pages of
 * photo ids ("list"), thumbnails ("thumb") and full photos ("photo", in chunks); the owner answers
 * from the phone's MediaStore, re-encoded as JPEG.
 */
public final class ShareSession implements Runnable {
    /**
     * PAGE is the number of ids in one list reply. CHUNK is the largest number of photo bytes in
     * one frame and also the starting size of the incoming buffer.
     */
    static final int PAGE = 60, CHUNK = 64 * 1024;

    public final UUID id;
    public final PhotoRequest request;
    /** The relay client the worker blocks on; CleanupTask closes it. */
    public final RelayApi api;
    /**
     * The shared state holds a reference back to this session.
     */
    public final PhotoSessionState state = new PhotoSessionState(this);
    public final PhotoSharingService service;
    /** Set when this side withdrew the session; the screen then closes. */
    public volatile boolean revoked;
    public String closeReason;
    /**
     * Only next() and serve() use it, and both run inside run()'s loop, so it has no lock.
     */
    private final ArrayDeque<RemotePhotoSession.Frame> outbox = new ArrayDeque<>();
    /**
     * Thumbnail ids already sent in a request, so each one is asked for once until its reply
     * removes it again.
     */
    private final HashSet<Long> asked = new HashSet<>();
    /**
     * Collects the chunks of the full photo being received until the last one arrives.
     */
    private final SecureByteBuffer incoming = new SecureByteBuffer(CHUNK);
    /**
     * Request id of the photo being assembled; chunks that carry any other id are dropped.
     */
    private UUID photoRequest;
    /**
     * Last id of the previous page, sent with the next list request; 0 asks for the newest photos.
     */
    private long cursor;

    public ShareSession(PhotoSharingService service, PhotoRequest request) {
        this.service = service;
        this.request = request;
        this.id = request.sessionId;
        this.api = request.api;
    }

    @Override public void run() {
        try {
            // Only the requester waits for approval; the owner starts exchanging at once.
            if (!request.owner) awaitApproval();
            // Null on the first call; afterwards the id of the packet received in the previous
            // turn, or null if none came.
            UUID ack = null;
            while (!Thread.currentThread().isInterrupted()) {
                var out = next();
                var delivery = api.call("POST", "/remote-photos/" + id + "/exchange",
                        new RemotePhotoSession.Exchange(ack, out == null ? null : seal(out)), RemotePhotoSession.Delivery.class);
                var packet = delivery == null ? null : delivery.packet();
                // The packet is acknowledged on the next call, after it has been handled; if
                // opening it throws, the loop ends without acknowledging it.
                ack = packet == null ? null : packet.id();
                if (packet != null) {
                    if (request.owner) serve(open(packet));
                    else receive(open(packet));
                } else if (out == null) {
                    Thread.sleep(300);
                }
            }
        } catch (Exception e) {
            // A closed session at the relay (the peer ended it, or it expired) ends this side too.
            service.endSharing(e instanceof HttpException http ? http.userMessage() : "Photo access ended");
        }
    }

    /** Called by MainTask under this object's lock, with closeReason set. */
    public void close() {
        // The flags and the message are changed under the state's lock, and the revision bump lets
        // pollers notice the change.
        synchronized (state) {
            state.stopped = true;
            state.running = false;
            state.statusMessage = closeReason;
            state.revision++;
        }
        synchronized (state.viewer) { state.viewer.closed = true; }
        request.withdraw();
    }

    /** The requester polls the relay until the owner has accepted, then asks for the first page. */
    private void awaitApproval() throws InterruptedException {
        synchronized (state) {
            // Records when the wait began, while the status names the peer.
            state.pendingSince = System.currentTimeMillis();
            state.statusMessage = "Waiting for " + request.peer.name() + " to allow access...";
            state.revision++;
        }
        while (true) {
            var sessions = api.call("GET", "/remote-photos", null, RemotePhotoSession.Session[].class);
            var mine = sessions == null ? null : Arrays.stream(sessions).filter(s -> id.equals(s.id())).findFirst().orElse(null);
            // If the session has disappeared from the relay's list, the exception ends run() and
            // this side closes.
            if (mine == null) throw new IllegalStateException("The photo request ended");
            if (mine.accepted()) break;
            Thread.sleep(1000);
        }
        synchronized (state) {
            state.pendingSince = 0;
            state.hidden = false;
            state.statusMessage = "";
            state.running = true;
            // Setting loadMoreRequested makes next() send the first list request on the loop's
            // next turn.
            state.loadMoreRequested = true;
            state.pendingUploads = 1;
            state.uploadState = "Loading photos...";
            state.revision++;
        }
    }

    /** The owner's next queued reply; for the requester a full photo, a page or a thumbnail to ask for. */
    private RemotePhotoSession.Frame next() {
        if (request.owner) return outbox.poll();
        var viewer = state.viewer;
        synchronized (viewer) {
            if (viewer.pendingId != null) {
                // A fresh request id for each selection, so receive() discards late chunks of the
                // previous photo.
                photoRequest = UUID.randomUUID();
                // The bytes of any half-received photo are wiped before the buffer is reset for
                // the new one.
                incoming.wipe();
                incoming.reset();
                var frame = frame(photoRequest, "photo", viewer.pendingId, 0, 0, 0, false, null);
                // Cleared here so that the same selection is requested only once.
                viewer.pendingId = null;
                return frame;
            }
        }
        synchronized (state) {
            if (state.loadMoreRequested) {
                state.loadMoreRequested = false;
                state.loading = true;
                // Sends the page request with the current cursor; loading stays true until
                // receive() stores the page.
                return frame(UUID.randomUUID(), "list", 0, cursor, 0, 0, false, null);
            }
            // asked.add returns false for ids already in flight, so the first new id is sent, and
            // each call sends at most one thumbnail.
            for (Long photo : state.requested) {
                if (asked.add(photo)) return frame(UUID.randomUUID(), "thumb", photo, 0, 0, 0, false, null);
            }
        }
        return null;
    }

    /** The owner answers one request; a full photo goes in CHUNK-sized frames. */
    private void serve(RemotePhotoSession.Frame ask) {
        switch (ask.action()) {
            case "list" -> {
                var ids = new ArrayList<Long>();
                // Ids are read newest first, and a non-zero cursor limits the query to ids below
                // it. Example: a page ending at id 441 makes the next query "_ID < 441".
                boolean after = ask.cursor() > 0;
                try (var rows = service.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.Media._ID}, after ? MediaStore.Images.Media._ID + " < ?" : null,
                        after ? new String[] {Long.toString(ask.cursor())} : null, MediaStore.Images.Media._ID + " DESC")) {
                    while (rows != null && ids.size() <= PAGE && rows.moveToNext()) ids.add(rows.getLong(0));
                }
                // The read loop stops after PAGE + 1 rows; that extra row only signals that more
                // exist. Example: 61 rows gives more = true, drops index 60 and sends 60 ids.
                boolean more = ids.size() > PAGE;
                if (more) ids.remove(PAGE);
                // Eight bytes per id in ByteBuffer's default big-endian order, which receive()
                // reads back with getLong.
                var data = ByteBuffer.allocate(8 * ids.size());
                for (long photo : ids) data.putLong(photo);
                // The cursor field carries the last id sent (0 for an empty page), the total field
                // carries the count, and the more flag says whether another page exists.
                outbox.add(frame(ask.requestId(), "list", 0, ids.isEmpty() ? 0 : ids.get(ids.size() - 1), 0, ids.size(), more, data.array()));
            }
            // The thumbnail is at most 320 px a side at quality 80. Its data is null when the
            // image cannot be read, which receive() records as failed.
            case "thumb" -> outbox.add(frame(ask.requestId(), "thumb", ask.photoId(), 0, 0, 0, false, encode(ask.photoId(), 320, 80)));
            case "photo" -> {
                byte[] jpeg = encode(ask.photoId(), 2048, 90);
                if (jpeg == null) {
                    // One frame with no data; the requester then decodes an empty buffer, which
                    // fails and shows "This photo could not be loaded."
                    outbox.add(frame(ask.requestId(), "photo", ask.photoId(), 0, 0, 0, false, null));
                    return;
                }
                // Example: 150000 bytes go in three frames at offsets 0, 65536 and 131072, all
                // with total 150000 and more set on the first two.
                for (int offset = 0; offset < jpeg.length; offset += CHUNK) {
                    int end = Math.min(jpeg.length, offset + CHUNK);
                    outbox.add(frame(ask.requestId(), "photo", ask.photoId(), 0, offset, jpeg.length, end < jpeg.length,
                            Arrays.copyOfRange(jpeg, offset, end)));
                }
                // Zeroes the full JPEG once its chunks have been copied into frames.
                Arrays.fill(jpeg, (byte) 0);
            }
            default -> {
            }
        }
    }

    /** The requester stores a page, a thumbnail or a chunk of the photo being viewed. */
    private void receive(RemotePhotoSession.Frame reply) {
        switch (reply.action()) {
            case "list" -> {
                var data = ByteBuffer.wrap(reply.data());
                var ids = new ArrayList<Long>();
                while (data.remaining() >= 8) ids.add(data.getLong());
                // The cursor is taken from the reply, not worked out from the ids.
                cursor = reply.cursor();
                // The viewer and the state are updated under their own locks, one after the other;
                // state.photos is also locked inside the state's lock.
                synchronized (state.viewer) {
                    state.viewer.photoIds.addAll(ids);
                    state.viewer.ready = true;
                }
                synchronized (state) {
                    synchronized (state.photos) { state.photos.addAll(ids); }
                    state.hasMore = reply.more();
                    state.loading = false;
                    state.loaded = true;
                    state.pendingUploads = 0;
                    // The message appears only when no photos at all have arrived across every
                    // page, not when one page is empty.
                    state.statusMessage = state.photos.isEmpty() ? "No photos to show" : "";
                    state.revision++;
                }
            }
            case "thumb" -> {
                synchronized (state) {
                    state.requested.remove(reply.photoId());
                    // Removing the id from both sets ends the request, and the revision bump lets
                    // the grid draw the thumbnail or mark it failed.
                    asked.remove(reply.photoId());
                    if (reply.data() == null) state.failed.add(reply.photoId());
                    else state.thumbnails.put(reply.photoId(), reply.data());
                    state.revision++;
                }
            }
            case "photo" -> {
                var viewer = state.viewer;
                synchronized (viewer) {
                    // Chunks of an earlier selection, or out of order, are dropped.
                    if (!reply.requestId().equals(photoRequest) || reply.offset() != incoming.size()) return;
                    if (reply.data() != null) {
                        incoming.write(reply.data(), 0, reply.data().length);
                        // Waits for further chunks; only the frame with more = false goes on to
                        // decode.
                        if (reply.more()) return;
                    }
                    try {
                        viewer.photo = ImageDecoder.decodeBitmap(ImageDecoder.createSource(ByteBuffer.wrap(incoming.getBuffer(), 0, incoming.size())));
                        viewer.status = "";
                    } catch (IOException | RuntimeException e) {
                        viewer.status = "This photo could not be loaded.";
                    } finally {
                        // Runs whether decoding worked or failed. It wipes the bytes and forgets
                        // the request, so later frames of that request are dropped.
                        incoming.wipe();
                        incoming.reset();
                        photoRequest = null;
                    }
                    // The revision bump is what makes the activity's run() redraw the viewer.
                    viewer.revision++;
                }
            }
            default -> {
            }
        }
    }

    /** One of the owner's images, scaled to at most max pixels a side; null when it cannot be read. */
    private byte[] encode(long photo, int max, int quality) {
        var uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        var raw = new SecureByteBuffer(64 * 1024);
        var out = new SecureByteBuffer(64 * 1024);
        try (var descriptor = service.getContentResolver().openFileDescriptor(uri, "r");
                var reader = new ParcelStreamReader(descriptor, descriptor.getStatSize())) {
            // Reads the whole file into memory before decoding.
            reader.stream.transferTo(raw);
            Bitmap bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(ByteBuffer.wrap(raw.getBuffer(), 0, raw.size())),
                    new ScaledDecoderListener(max));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bitmap.recycle();
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            // Both buffers are wiped whether encoding succeeded or failed.
            raw.wipe();
            out.wipe();
        }
    }

    private RemotePhotoSession.Frame frame(UUID requestId, String action, long photoId, long cursor, long offset, long total,
            boolean more, byte[] data) {
        // Every frame carries this session's id, which open() on the other side checks.
        return new RemotePhotoSession.Frame(id, requestId, action, photoId, cursor, offset, total, more, data, null);
    }

    private RemotePhotoSession.Send seal(RemotePhotoSession.Frame frame) {
        var session = request.session;
        // The frame goes as UTF-8 JSON, and the plaintext is zeroed once it has been encrypted.
        byte[] plain = RelayApi.JSON.toJson(frame).getBytes(StandardCharsets.UTF_8);
        var packet = (SignalClient.Packet) session.vault.transaction(() -> session.signal.encrypt(request.peer.userId(), plain, Instant.now()));
        Arrays.fill(plain, (byte) 0);
        // Each send gets a new random id and carries the request's expiry with the Signal packet's
        // type and ciphertext.
        return new RemotePhotoSession.Send(UUID.randomUUID(), request.expiresAt, packet.type(), packet.ciphertext());
    }

    private RemotePhotoSession.Frame open(RemotePhotoSession.Packet packet) {
        var session = request.session;
        byte[] plain = (byte[]) session.vault.transaction(() -> session.signal.decrypt(request.peer.userId(),
                new SignalClient.Packet(packet.type(), packet.ciphertext())));
        var frame = RelayApi.JSON.fromJson(new String(plain, StandardCharsets.UTF_8), RemotePhotoSession.Frame.class);
        Arrays.fill(plain, (byte) 0);
        // A frame for another session throws, which ends run() and so this session.
        if (!id.equals(frame.sessionId())) throw new SecurityException("A photo frame of another session");
        return frame;
    }
}
