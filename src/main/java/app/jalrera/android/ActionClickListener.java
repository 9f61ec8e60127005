/*
 * Dispatches a click by mode. Mode 0 dismisses a MessageActionsDialog and then runs the chosen
 * item's action, mode 1 settles a SwipeRowLayout to 0 and then runs the swipe action's runnable,
 * and any other mode toggles MainActivity's chat filter. owner and item must be the types the mode
 * expects, since each branch casts them.
 */
package app.jalrera.android;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object item;
    public final KeyEvent.Callback owner;

    public ActionClickListener(KeyEvent.Callback owner, Object item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Dialog messageActionsDialog = (MessageActionsDialog) this.owner;
                MessageActions.Item item = (MessageActions.Item) this.item;
                messageActionsDialog.dismiss();
                item.action().run();
                return;
            case 1:
                SwipeRowLayout swipeRowLayout = (SwipeRowLayout) this.owner;
                SwipeActions.Action action = (SwipeActions.Action) this.item;
                swipeRowLayout.settleTo(0.0f);
                action.run().run();
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.owner;
                ChatListFilter filter = (ChatListFilter) this.item;
                // Tapping the filter that is already set switches back to ALL; any other filter
                // replaces the current one.
                mainActivity.chatFilter = mainActivity.chatFilter == filter ? ChatListFilter.ALL : filter;
                mainActivity.refreshChatList();
                return;
        }
    }
}
