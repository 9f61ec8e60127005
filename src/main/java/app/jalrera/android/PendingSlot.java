package app.jalrera.android;

/** Tracks the currently active row together with its payload and tag. */
public final class PendingSlot {
    public int tag = 0;

    public SwipeRowLayout current;
    public SwipeRowLayout next;
    public Object payload;
    public boolean finished;
    public boolean started;

    /** Makes the given row current and settles the previously current row if it differs. */
    public static void replace(PendingSlot slot, SwipeRowLayout row, Object payload, int backward) {
        SwipeRowLayout previous = slot.current;
        slot.current = row;
        slot.payload = payload;
        slot.tag = backward;
        if (previous != null && previous != row) {
            previous.settleTo(0.0F);
        }
    }

    /** Clears the payload and settles the current row; returns whether there was one. */
    public final boolean cancel() {
        // payload and tag are reset even when no row is current.
        SwipeRowLayout row = current;
        payload = null;
        tag = 0;
        if (row == null) {
            return false;
        }
        current = null;
        row.settleTo(0.0F);
        return true;
    }
}
