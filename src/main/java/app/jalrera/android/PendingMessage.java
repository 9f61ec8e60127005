package app.jalrera.android;

import java.util.UUID;

/**
 * text and timestamp are fixed. id starts null and flag false.
 */
public final class PendingMessage {
    public boolean flag;
    public UUID id;
    public final long timestamp;
    public final String text;

    public PendingMessage(String text, long timestamp) {
        this.text = text;
        this.timestamp = timestamp;
    }
}
