package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;

import java.util.function.Predicate;

/**
 * Mode 0 keeps entries that expire strictly after the deadline. Every other mode keeps reaction
 * choices whose deadline is at or before it.
 */
public final class ExpiryFilter implements Predicate {
    public final int mode;
    public final long deadline;

    public ExpiryFilter(long j, int mode) {
        this.mode = mode;
        this.deadline = j;
    }

    @Override
    public final boolean test(Object obj) {
        boolean z = false;
        switch (this.mode) {
            case 0:
                ChatEngine.Entry entry = (ChatEngine.Entry) obj;
                ChatEnvelope.Expiry[] expiryArr = MainActivity.EXPIRY_VALUES;
                // An entry expiring exactly at the deadline fails here, while a choice exactly at
                // the deadline passes in the other mode.
                if (entry.expiresAt() > this.deadline) {
                    z = true;
                }
                return z;
            default:
                if (((MainActivity.ReactionChoice) obj).deadline() <= this.deadline) {
                    z = true;
                }
                return z;
        }
    }
}
