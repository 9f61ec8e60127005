/*
 * Scores a peer id as 1 or 0. Mode 0 gives 1 when the id is in a HashSet. Any other mode gives 1
 * when slot 0 of the id's long[] in a HashMap is zero or less, so the map must hold every id that
 * gets scored.
 */
package app.jalrera.android;

import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.ToIntFunction;

public final class PeerPresenceScorer implements ToIntFunction {
    public final int mode;
    public final Object source;

    public PeerPresenceScorer(Object source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final int applyAsInt(Object peerId) {
        switch (this.mode) {
            case 0:
                return ((HashSet) this.source).contains((UUID) peerId) ? 1 : 0;
            default:
                return ((long[]) ((HashMap) this.source).get((UUID) peerId))[0] <= 0 ? 1 : 0;
        }
    }
}
