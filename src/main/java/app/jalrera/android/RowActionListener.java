/*
 * Handles a tap on a chat list row. Mode 0 opens the chat for the row's id, and any other mode
 * flips that row's pin state through a one-element list; both branches return true.
 */
package app.jalrera.android;

import android.view.View;

import java.util.List;

// Mode 0 opens the row's thread; other modes toggle the row's pin.
public final class RowActionListener implements actions.ViewAction {
    public final MainActivity activity;

    public final MainActivity.RowKey row;

    public final int mode;

    public RowActionListener(MainActivity activity, MainActivity.RowKey row, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.row = row;
    }

    @Override public boolean onClick(View view) {
        switch (mode) {
            case 0: {
                java.util.UUID threadId = row.id();
                activity.openChat(threadId);
                return true;
            }

            default: {
                // The new pin state is the inverse of the row's pinned value as it was captured
                // when this listener was built.
                activity.setPinned(
                        List.of(row.id()), !row.pinned());
                return true;
            }
        }
    }
}
