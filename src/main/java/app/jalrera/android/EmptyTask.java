package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;

/**
 * Does nothing, whatever the mode.
 */
public final class EmptyTask implements Runnable {
    public final int mode;

    public EmptyTask(int mode) { this.mode = mode; }

    @Override public void run() {
        switch (mode) {
            case 0: {
                ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
                return;
            }
            default: return;
        }
    }
}
