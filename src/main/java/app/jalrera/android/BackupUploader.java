package app.jalrera.android;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

// Uploads one backup payload; close() cancels the upload and wipes the payload.
public final class BackupUploader implements AutoCloseable {
    public final UUID userId;

    public final String origin;

    public String token;

    public byte[] payload;

    public volatile RelayApi api;

    public boolean cancelled;

    public BackupUploader(
            UUID userId, String origin, String token, byte[] payload, RelayApiFactory factory) {
        this.userId = userId;
        this.origin = origin;
        this.token = token;
        this.payload = payload;
    }

    public final void upload() throws IOException {
        RelayApi client = null;
        byte[] encrypted = null;
        // The checks and captures happen under the lock, so a close() that comes first makes
        // upload throw. The upload itself runs outside the lock, so close() is not blocked by it.
        synchronized (this) {
            if (cancelled || token == null || payload == null) {
                throw new IOException("Backup was cancelled");
            }
            client = new RelayApi(origin, token);
            api = client;
            // encrypted is a copy of payload, so a close() during the upload, which zeroes
            // payload, does not change the bytes being sent.
            encrypted = payload.clone();
        }
        try {
            client.backupUpload(encrypted);
        } finally {
            client.close();
            Arrays.fill(encrypted, (byte) 0);
        }
    }

    @Override public final synchronized void close() {
        cancelled = true;
        token = null;
        // A running upload is aborted.
        if (api != null) api.cancelRequests();
        // After the first call payload is null, so later calls wipe nothing.
        if (payload != null) Arrays.fill(payload, (byte) 0);
        payload = null;
    }
}
