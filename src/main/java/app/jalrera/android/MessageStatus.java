/*
 * Maps a status string to a delivery state in a fixed order of checks: a failure prefix, then a
 * delivered/read count summary, then exact keywords. Anything else, null included, gives NONE.
 */
package app.jalrera.android;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Delivery state parsed from a message status text.
 */
public enum MessageStatus {
    FAILED,
    NONE,
    SENDING,
    SENT,
    DELIVERED,
    READ;
    /**
     * Each count is capped at six digits, so Long.parseLong cannot overflow.
     */
    public static final Pattern DELIVERY_PATTERN = Pattern.compile(
            "(\\d{1,6}) delivered / (\\d{1,6}) of (\\d{1,6}) read");

    public static MessageStatus parse(String value) {
        String text = value == null ? "" : value;
        if (text.startsWith("Not sent")) return FAILED;
        Matcher delivery = DELIVERY_PATTERN.matcher(text);
        if (delivery.matches()) {
            long sent = Long.parseLong(delivery.group(1));
            long read = Long.parseLong(delivery.group(2));
            long total = Long.parseLong(delivery.group(3));
            // "4 delivered / 5 of 5 read" gives READ, "3 delivered / 2 of 5 read" gives DELIVERED,
            // and "0 delivered / 0 of 0 read" gives SENT, because a zero total never counts as
            // read.
            if (total > 0 && read >= total) return READ;
            if (sent > 0) return DELIVERED;
            return SENT;
        }
        return switch (text) {
            case "PENDING" -> SENDING;
            case "QUEUED" -> SENT;
            case "DELIVERED" -> DELIVERED;
            case "READ" -> READ;
            default -> NONE;
        };
    }
}
