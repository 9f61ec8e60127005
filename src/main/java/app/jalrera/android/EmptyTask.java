/*
 * Runnable whose run method returns at once in every mode and does nothing.
 */
package app.jalrera.android;

public final class EmptyTask implements Runnable {
    public final int mode;

    public EmptyTask(int mode) { this.mode = mode; }

    @Override public void run() {
        switch (mode) {
            case 0: {
                return;
            }
            default: return;
        }
    }
}
