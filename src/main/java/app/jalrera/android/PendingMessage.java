package app.jalrera.android;

import java.util.UUID;

/**
 * reference and expiresAt are fixed. userId starts null and resolving false.
 */
public final class PendingMessage {
    public boolean resolving;
    public UUID userId;
    public final long expiresAt;
    public final String reference;

    public PendingMessage(String reference, long expiresAt) {
        this.reference = reference;
        this.expiresAt = expiresAt;
    }
}
