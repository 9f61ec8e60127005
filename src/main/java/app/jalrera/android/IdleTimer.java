package app.jalrera.android;

import android.os.Handler;

/** Runs onIdle once no reset() came for timeoutMs; reset() on each touch, stop() when paused. */
public final class IdleTimer {
    public final Handler handler;
    public final Runnable onIdle;
    public final long timeoutMs;

    public IdleTimer(Handler handler, Runnable onIdle, long timeoutMs) {
        this.handler = handler;
        this.onIdle = onIdle;
        this.timeoutMs = timeoutMs;
    }

    public void reset() {
        handler.removeCallbacks(onIdle);
        handler.postDelayed(onIdle, timeoutMs);
    }

    public void stop() {
        handler.removeCallbacks(onIdle);
    }
}
