// Stands in for datatransport's SynchronizationGuard.CriticalSection (b = execute) under its R8 name (glue only).
package i3;

public interface b_2<T> {
    T b();
}
