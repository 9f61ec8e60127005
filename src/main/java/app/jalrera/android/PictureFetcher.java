/*
 * Prefetches pictures for UUIDs in queue order, keeping at most three loads pending on a
 * three-thread pool that is created on first use. fetchPicture takes the pending result for an id,
 * or loads the picture on the caller's thread when nothing is pending. Every call also refills the
 * pool from nextIndex onward. close() cancels the pending loads and stops the pool.
 */
package app.jalrera.android;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

// Prefetches pictures in queue order with at most three loads in flight.
public final class PictureFetcher implements AutoCloseable {
    public final ArrayList queue = new ArrayList();

    public final HashMap loaders = new HashMap();

    public final HashMap pending = new HashMap();

    public ExecutorService executor;

    /**
     * Position in queue of the next id to submit; it only grows, so each queued id is submitted at
     * most once.
     */
    public int nextIndex;

    public boolean closed;

    public final void fillPool() {
        // Example: with five queued ids and nothing pending, ids 0 to 2 are submitted; fetching id
        // 0 removes its future, and the refill then submits id 3.
        while (!closed && pending.size() < 3 && nextIndex < queue.size()) {
            UUID id = (UUID) queue.get(nextIndex++);
            if (executor == null) {
                executor = Executors.newFixedThreadPool(3, new MediaThreadFactory());
            }
            MediaLoader loader = (MediaLoader) loaders.get(id);
            pending.put(id, executor.submit(loader::load));
        }
    }

    @Override public void close() {
        closed = true;
        for (Future future : (Collection<Future>) pending.values()) {
            future.cancel(true);
        }
        pending.clear();
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public final byte[] fetchPicture(UUID id, MediaLoader loader) {
        try {
            Future inflight = (Future) pending.remove(id);
            fillPool();
            if (inflight == null) {
                // Not prefetched: load it on the calling thread.
                return loader.load();
            }
            try {
                return (byte[]) inflight.get();
            } catch (ExecutionException error) {
                return loader.load();
            } catch (InterruptedException error) {
                // The interrupt flag is restored before throwing, so callers further up still see
                // the interrupt.
                inflight.cancel(true);
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while fetching a picture");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
