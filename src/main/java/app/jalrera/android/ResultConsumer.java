/*
 * Handles the outcome of an activity operation, chosen by kind. Kinds 0 and 2 show an exception,
 * kinds 1 and 3 clear the stored google-reset-pending preference once a true result arrives, and
 * kind 4 asks for confirmation before saving the photo shown in the viewer. Any other kind shows a
 * UserMessageException's text and ends the busy state, or shows any other exception as an error.
 */
package app.jalrera.android;

import android.content.Context;
import android.os.Build;

import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
  public ResultConsumer(MainActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void accept(Object value) {
    switch (kind) {
      case 0 -> {
        var failure = (Exception) value;
        activity.showError(failure);
      }
      case 1 -> {
        var done = (Boolean) value;
        // A false result leaves the preference as it was.
        if (done) {
          activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("google-reset-pending", false).apply();
        }
      }
      case 2 -> {
        var failure = (Exception) value;
        activity.showError(failure);
      }
      case 3 -> {
        var done = (Boolean) value;
        if (done) {
          activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("google-reset-pending", false).apply();
        }
      }
      case 4 -> {
        var viewer = (PhotoViewerDialog) value;
        // The viewer must still be the open one with a bitmap loaded, and the session policy must
        // allow saving; otherwise the request is dropped without a message.
        if (activity.active && activity.session != null && activity.photoViewer == viewer && viewer.bitmap != null
            && activity.session.policy.savingAllowed()) {
          // API level 29 is Android 10, matching the message shown below it.
          if (Build.VERSION.SDK_INT < 29) {
            activity.showMessage("Saving photos needs Android 10 or later.");
          } else {
            var builder = new DialogBuilder(activity);
            builder.title = "Save photo";
            builder.message = "Save this photo to your gallery? The saved copy is not encrypted and stays after the message expires.";
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Save", new DialogActionListener(activity, viewer, 2));
            activity.showDialog(new AlertDialogWrapper(builder));
          }
        }
      }
      default -> {
        var failure = (Exception) value;
        // Only this branch calls setBusy(false); other failures go to showError alone.
        if (failure instanceof UserMessageException) {
          activity.showMessage(failure.getMessage());
          activity.setBusy(false);
        } else {
          activity.showError(failure);
        }
      }
    }
  }

  public final int kind;
  public final MainActivity activity;
}
