package app.jalrera.android;

/** Tracks the currently active row together with its row id and direction. */
public final class SwipeSlot {
    public int direction = 0;

    public SwipeRowLayout current;
    public SwipeRowLayout next;
    public Object rowId;
    public boolean finished;
    public boolean started;

    /** Makes the given row current and settles the previously current row if it differs. */
    public static void replace(SwipeSlot slot, SwipeRowLayout row, Object rowId, int direction) {
        SwipeRowLayout previous = slot.current;
        slot.current = row;
        slot.rowId = rowId;
        slot.direction = direction;
        if (previous != null && previous != row) {
            previous.settleTo(0.0F);
        }
    }

    /** Clears the row id and settles the current row; returns whether there was one. */
    public final boolean cancel() {
        // rowId and direction are reset even when no row is current.
        SwipeRowLayout row = current;
        rowId = null;
        direction = 0;
        if (row == null) {
            return false;
        }
        current = null;
        row.settleTo(0.0F);
        return true;
    }
}
