package app.jalrera.android;

import java.util.List;

/** Rows of photo messages in a conversation: an album groups the photos that were sent together. */
public final class Albums {
    /** One conversation row: its entries, and whether they show as an album. */
    public record Row(List<ChatEngine.Entry> members, boolean album) {
    }
}
