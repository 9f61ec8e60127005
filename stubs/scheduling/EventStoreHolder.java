// Stands in for datatransport's DefaultScheduler under a renamed package (glue only): eventStore is
// its SQLiteEventStore, scheduler its WorkScheduler.
package scheduling;

import events.TransportTarget;

public final class EventStoreHolder {
    public Object eventStore;
    public Scheduler scheduler;

    public interface Scheduler {
        void schedule(TransportTarget target, int attempt, boolean force);
    }
}
