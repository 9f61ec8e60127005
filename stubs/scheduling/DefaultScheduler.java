// Stands in for datatransport's DefaultScheduler under a renamed package (glue only): eventStore is
// its SQLiteEventStore, scheduler its WorkScheduler.
package scheduling;

import events.TransportContext;

public final class DefaultScheduler {
    public Object eventStore;
    public Scheduler scheduler;

    public interface Scheduler {
        void schedule(TransportContext target, int attempt, boolean force);
    }
}
