/*
 * Posted for one ChatMessage row to take it out of MainActivity's message list once the row is
 * locked. Mode 0 removes its view, drops it from messageRows, wipes it, and tells the activity
 * when the list has no child views left. Any other mode acts only while the activity is not
 * paused, and detaches and reattaches the row instead of wiping it. Both modes skip a row that is
 * already wiped.
 */
package app.jalrera.android;

import android.view.View;
import android.view.ViewGroup;

public final class ChatRowCleanupTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final ChatMessage row;

    public ChatRowCleanupTask(MainActivity activity, ChatMessage row, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.row = row;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                ChatMessage chatMessage = this.row;
                if (chatMessage.locked && !chatMessage.wiped) {
                    View view = chatMessage.container;
                    // The parent check also covers a view that was never added or has already been
                    // removed.
                    if (view != null && (view.getParent() instanceof ViewGroup)) {
                        ((ViewGroup) chatMessage.container.getParent()).removeView(chatMessage.container);
                    }
                    mainActivity.messageRows.remove(chatMessage);
                    chatMessage.wipe();
                    // Emptiness is judged by child views after the removal above, so this check
                    // has to stay after removeView.
                    if (mainActivity.messageList != null && mainActivity.messageList.getChildCount() == 0) {
                        mainActivity.onConversationEmptied(chatMessage.peer);
                    }
                }
                break;
            default:
                MainActivity mainActivity2 = this.activity;
                ChatMessage chatMessage2 = this.row;
                if (chatMessage2.locked && !mainActivity2.paused && !chatMessage2.wiped) {
                    View view2 = chatMessage2.container;
                    if (view2 != null && (view2.getParent() instanceof ViewGroup)) {
                        ((ViewGroup) chatMessage2.container.getParent()).removeView(chatMessage2.container);
                    }
                    mainActivity2.detachMessage(chatMessage2);
                    mainActivity2.reattachMessage(chatMessage2);
                }
                break;
        }
    }
}
