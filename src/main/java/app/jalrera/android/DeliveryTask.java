package app.jalrera.android;

import java.io.IOException;

/**
 * The UI's side of background work on a session. Kind 0 runs a delivery round off the UI thread
 * and schedules the next one; kinds 2, 4 and 5 report a photo that could not be used; the unlock
 * kind hands the new session to the activity if it still waits for it.
 */
public final class DeliveryTask implements Runnable, ThrowingRunnable {
    static final long DELIVERY_INTERVAL_MS = 5_000L;
    static final int UNLOCKED = -1;
    public final MainActivity activity;
    public final ChatSession session;
    public final int generation;
    public final int kind;

    public DeliveryTask(MainActivity activity, ChatSession session, int generation, int kind) {
        this.activity = activity;
        this.session = session;
        this.generation = generation;
        this.kind = kind;
    }

    public DeliveryTask(int generation, ChatSession session, MainActivity activity) {
        this(activity, session, generation, UNLOCKED);
    }

    @Override public void run() {
        switch (kind) {
            case 0 -> {
                // generation is the policy version the round was started under.
                try {
                    if (generation == activity.policyVersion && session.isSignedIn()) session.sync(() -> session != activity.session);
                } catch (IOException e) {
                    session.connected = false;
                } finally {
                    activity.nextDeliveryAt = System.currentTimeMillis() + DELIVERY_INTERVAL_MS;
                }
            }
            case 2, 4, 5 -> {
                if (activity.active && activity.session == session) {
                    activity.showToast(kind == 2 ? "That photo cannot be used as a profile photo." : kind == 4
                            ? "That photo could not be attached." : "That photo could not be opened.");
                }
            }
            default -> {
                if (activity.active && generation == activity.generation) activity.finishUnlock(session, false);
                else session.close();
            }
        }
    }
}
