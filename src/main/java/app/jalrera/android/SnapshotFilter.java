/*
 * Filters group items down to one snapshot: kind 0 keeps outbox entries of the same group, and any
 * other kind keeps queued control packets of that group and epoch that have not yet expired.
 */
package app.jalrera.android;

import java.util.function.Predicate;

public final class SnapshotFilter implements Predicate {
    public final int kind;
    public final GroupChat.Snapshot snapshot;

    public SnapshotFilter(final GroupChat.Snapshot snapshot, final int kind) {
      this.kind = kind;
      this.snapshot = snapshot;
    }

    @Override
    public final boolean test(final Object item) {
      switch (kind) {
        case 0: {
          final var outbox = (GroupChat.Outbox) item;
          return outbox.groupId().equals(snapshot.id());
        }
        default: {
          final var queued = (GroupChat.QueuedControl) item;
          // Expiry is read from the current clock, so the same packet can pass now and fail on a
          // later call.
          return queued.groupId().equals(snapshot.id())
              && queued.packet().epoch().equals(snapshot.epoch())
              && queued.packet().expiresAt() > System.currentTimeMillis();
        }
      }
    }
  }
