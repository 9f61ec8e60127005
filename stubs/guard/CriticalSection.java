// Stands in for datatransport's SynchronizationGuard.CriticalSection (storeEvent = execute) under a
// renamed package (glue only).
package guard;

public interface CriticalSection {
    Object storeEvent();
}
