// Stands in for WorkManager's GreedyScheduler under its R8 name (glue only): b is its work
// launcher, whose I(token, reason) stops the work.
package n2;

public final class d_2 {
    public Launcher b;

    public interface Launcher {
        void I(androidx.work.impl.StartStopToken token, int stopReason);
    }
}
