/*
 * Every mode runs the same action once per click. The mode value does not change what happens, and
 * the clicked view is ignored.
 */
package app.jalrera.android;

import android.view.View;

// Wraps a Runnable as an OnClickListener.
public final class RunnableClickListener implements View.OnClickListener
{

    public final int mode;
    public final Runnable action;

    public RunnableClickListener(final Runnable action, final int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0 -> action.run();
            case 1 -> action.run();
            case 2 -> { action.run(); }
            case 3 -> action.run();
            default -> action.run();
        }
    }
}
