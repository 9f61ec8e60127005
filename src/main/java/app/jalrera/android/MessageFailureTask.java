/*
 * Removes a failed message from the open chat and shows the error. Actions 0 and 1, and any other
 * value, run identical steps. Nothing happens unless the activity is active, its generation and
 * session still equal the ones captured when the task was made, and the message has not been
 * wiped, so a failure from an older session leaves the screen alone.
 */
package app.jalrera.android;

import android.view.View;
import android.view.ViewGroup;

public final class MessageFailureTask implements Runnable {
   public final int action;
   public final MainActivity activity;
   public final int generation;
   public final ChatSession session;
   public final ChatMessage item;
   public final Exception error;

   public MessageFailureTask(MainActivity activity, int generation, ChatSession session, ChatMessage item, Exception error, int action) {
      this.action = action;
      this.activity = activity;
      this.generation = generation;
      this.session = session;
      this.item = item;
      this.error = error;
   }

   public void run() {
      boolean scrollToBottom;
      View child;
      switch(this.action) {
      default:
      case 0: {
         MainActivity activity = this.activity;
         int generation = this.generation;
         ChatSession session = this.session;
         ChatMessage vanishing = this.item;
         Exception error = this.error;
         if (activity.active && generation == activity.generation && activity.session == session && !vanishing.wiped) {
            // Set before the view is detached and the message is removed from the activity.
            vanishing.locked = true;
            View list = activity.messageList;
            // Read before removal: canScrollVertically(1) false means the list is already at its
            // bottom, so it is scrolled there again once the message is gone.
            scrollToBottom = list != null && !list.canScrollVertically(1);
            child = vanishing.container;
            // The container may be null or already detached; removeView is only called when its
            // parent is a ViewGroup.
            if (child != null && child.getParent() instanceof ViewGroup) {
               ((ViewGroup)child.getParent()).removeView(vanishing.container);
            }

            activity.removeMessage(vanishing);
            if (scrollToBottom) {
               activity.scrollToBottom();
            }

            activity.showError(error);
         }
         break;
      }
      case 1: {
         MainActivity activity = this.activity;
         int generation = this.generation;
         ChatSession session = this.session;
         ChatMessage vanishing = this.item;
         Exception error = this.error;
         if (activity.active && generation == activity.generation && activity.session == session && !vanishing.wiped) {
            vanishing.locked = true;
            View list = activity.messageList;
            scrollToBottom = list != null && !list.canScrollVertically(1);
            child = vanishing.container;
            if (child != null && child.getParent() instanceof ViewGroup) {
               ((ViewGroup)child.getParent()).removeView(vanishing.container);
            }

            activity.removeMessage(vanishing);
            if (scrollToBottom) {
               activity.scrollToBottom();
            }

            activity.showError(error);
         }
      }
      }

   }
}
