/*
 * Runs one of six follow-up actions for MainActivity, chosen by kind, with the boolean flag read
 * as a force, mute, saved or manual switch depending on the case. Kinds 0 to 4 refresh lists,
 * clear busy or update-check state, or show toasts, so they are meant for the UI thread. The
 * default kind fetches a release over the network. It then posts its outcome back through
 * activity.handler, either as a ResultPoster of kind 2 or as an ActivityTask of kind 4, so it is
 * meant to run off the UI thread.
 */
package app.jalrera.android;

import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

public final class ActivityTask implements Runnable {
  public final int kind;
  public final MainActivity activity;
  public final boolean flag;

  public ActivityTask(MainActivity activity, boolean flag, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.flag = flag;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0: {
        MainActivity activity = this.activity;
        boolean force = this.flag;
        activity.rowCache.clear();
        activity.refreshChats();
        // The open chat is refreshed only when force is true; the chat list is refreshed every
        // time.
        if (force) activity.refreshOpenChat();
      }
        return;
      case 1: {
        MainActivity activity = this.activity;
        boolean next = this.flag;
        activity.rowCache.clear();
        activity.refreshChats();
        Toast.makeText(
            activity,
            next
                ? "Muted. The count stays grey; the phone's alert still says only “New message”."
                : "Unmuted",
            Toast.LENGTH_LONG)
        .show();
      }
        return;
      case 2: {
        MainActivity activity = this.activity;
        boolean next = this.flag;
        // Kind 2 is the completion step that ResultPoster kind 0 hands to runTask after a mute
        // toggle, so it ends the busy state before showing the toast.
        activity.setBusy(false);
        Toast.makeText(
            activity,
            next
                ? "Muted. The count stays grey; the phone's alert still says only “New message”."
                : "Unmuted",
            Toast.LENGTH_LONG)
        .show();
      }
        return;
      case 3: {
        MainActivity activity = this.activity;
        boolean saved = this.flag;
        // Saving the photo may finish after the activity is gone, so no toast is shown once it is
        // destroyed.
        if (!activity.isDestroyed()) {
          activity.showToast(
              saved
                  ? "Saved to your gallery."
                  : "The photo could not be saved.");
        }
      }
        return;
      case 4: {
        MainActivity activity = this.activity;
        boolean manual = this.flag;
        if (!activity.isDestroyed()) {
          activity.checkingForUpdates = false;
          // The flag is cleared even for automatic checks, but only a manual check on an active
          // activity tells the user that it failed.
          if (manual && activity.active) activity.showToast("Cannot check for updates right now. Try again later.");
        }
      }
        return;
      default: {
        MainActivity activity = this.activity;
        boolean manual = this.flag;
        Handler uiHandler = activity.handler;
        // Try-with-resources closes the client whether fetchRelease returns or throws.
        try (UpdateClient releases = new UpdateClient()) {
          AppUpdates.Release release =
              releases.fetchRelease(Build.VERSION.SDK_INT);
          // The release may be null; ResultPoster kind 2 treats null as meaning there is no newer
          // version.
          uiHandler.post(new ResultPoster(activity, release, manual, 2));
        } catch (Exception error) {
          // Any exception, including one from the UpdateClient constructor, is reported as kind 4,
          // which clears checkingForUpdates on the UI thread.
          uiHandler.post(new ActivityTask(activity, manual, 4));
        }
      }
        return;
    }
  }
}
