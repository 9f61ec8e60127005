/*
 * Reports a session error to the activity, and does nothing if the session or generation has
 * changed since the task was made.
 */
package app.jalrera.android;

import java.security.GeneralSecurityException;

public final class SessionErrorTask implements Runnable {
   public final int action;
   public final MainActivity activity;
   public final ChatSession session;
   public final int generation;
   public final Exception error;

   public SessionErrorTask(MainActivity activity, ChatSession session, int generation, Exception error, int action) {
      this.action = action;
      this.activity = activity;
      this.session = session;
      this.generation = generation;
      this.error = error;
   }

   public void run() {
      switch(this.action) {
      // Locks and shows the security error; unlike the other cases it does not need the activity
      // to be active, but it skips when a lock is already under way.
      case 0: {
         Exception e = this.error;
         if (activity.session == session && generation == activity.generation && !activity.locking) {
            activity.lock();
            activity.showSecurityError(e);
         }
         break;
      }
      case 1: {
         Exception e = this.error;
         if (activity.active && activity.session == session && generation == activity.generation) {
            activity.showError(e);
         }
         break;
      }
      case 2: {
         Exception e = this.error;
         if (activity.active && activity.session == session && generation == activity.generation) {
            activity.showError(e);
         }
         break;
      }
      // Any other action clears the busy flag and task whatever the error, but shows only security
      // errors; other errors are dropped.
      default: {
         Exception e = this.error;
         if (activity.session == session && generation == activity.generation) {
            activity.busy = false;
            activity.busyTask = null;
            if (e instanceof SecurityException || e instanceof GeneralSecurityException) {
               activity.showError(e);
            }
         }
      }
      }

   }
}
