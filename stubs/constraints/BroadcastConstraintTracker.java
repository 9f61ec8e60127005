package constraints;

/**
 * Stands in for WorkManager's broadcast constraint trackers. trackerKind 0 follows charging, 1 the
 * battery level and any other value storage; setState records the latest state.
 */
public class BroadcastConstraintTracker {
    public final int trackerKind;
    public boolean state;

    public BroadcastConstraintTracker(int trackerKind) {
        this.trackerKind = trackerKind;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
