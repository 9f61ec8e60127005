package app.jalrera.android;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

/**
 * The first field is typed as KeyEvent.Callback so one slot can hold a dialog, a row layout or the
 * activity. The cast depends on mode.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object item;
    public final KeyEvent.Callback activity;

    public ActionClickListener(KeyEvent.Callback callback, Object obj, int mode) {
        this.mode = mode;
        this.activity = callback;
        this.item = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Dialog messageActionsDialog = (MessageActionsDialog) this.activity;
                MessageActions.Item item = (MessageActions.Item) this.item;
                // The dialog closes before the action runs, so the action starts with the dialog
                // already gone.
                messageActionsDialog.dismiss();
                item.action().run();
                return;
            case 1:
                SwipeRowLayout swipeRowLayout = (SwipeRowLayout) this.activity;
                SwipeActions.Action action = (SwipeActions.Action) this.item;
                // The row snaps back closed before its action runs.
                swipeRowLayout.settleTo(0.0f);
                action.run().run();
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.activity;
                ChatListFilter chatFilter2 = (ChatListFilter) this.item;
                // Tapping the filter that is already selected toggles back to ALL.
                mainActivity.chatFilter = mainActivity.chatFilter == chatFilter2 ? ChatListFilter.ALL : chatFilter2;
                mainActivity.refreshChatList();
                return;
        }
    }
}
