/*
 * Runs one of three deferred jobs chosen by kind: kind 0 closes a dialog and passes the button
 * press on to the action's listener, kind 1 runs a stored Runnable, and any other kind shows a
 * stored error. Every kind except 0 acts only while the activity is active and its generation
 * still equals the one captured here, so a job queued for an earlier generation does nothing.
 */
package app.jalrera.android;

/**
 * One Runnable for several deferred jobs, picked by kind. The dialog constructor always uses
 * kind 0.
 */
public final class DeferredTask implements Runnable {
  public final int kind;
  public final Object target;
  public final int whichOrGeneration;
  public final Object value;

  /**
   * Used for kinds other than 0; value must be a Runnable for kind 1 and an Exception for any
   * other kind, or run fails on the cast.
   */
  public DeferredTask(MainActivity activity, int generation, Object value, int kind) {
    this.kind = kind;
    this.target = activity;
    this.whichOrGeneration = generation;
    this.value = value;
  }

  public DeferredTask(
      final AlertDialogWrapper dialog,
      final DialogButtons.Action action,
      final int which) {
    this.kind = 0;
    this.target = dialog;
    this.value = action;
    this.whichOrGeneration = which;
  }

  @Override
  public final void run() {
    switch (kind) {
    case 0: {
      var dialog = (AlertDialogWrapper) target;
      var action = (DialogButtons.Action) value;
      var which = whichOrGeneration;
      // lockedOpen is cleared before dismiss is called, and the listener then gets the same dialog
      // and the pressed button index.
      dialog.lockedOpen = false;
      dialog.dismiss();
      if (action.listener() != null) {
        action.listener().onClick(dialog, which);
      }
      return;
    }
    case 1: {
      var activity = (MainActivity) target;
      var generation = this.whichOrGeneration;
      var task = (Runnable) value;
      if (activity.active && generation == activity.generation) {
        // The flag is cleared before the task runs, so it already reads false while the task
        // executes.
        activity.deferredScheduled = false;
        task.run();
      }
      return;
    }
    default: {
      var activity = (MainActivity) target;
      var generation = this.whichOrGeneration;
      var error = (Exception) value;
      if (activity.active && !activity.isDestroyed() && generation == activity.generation) {
        // pendingAction is reset to -1 only when the error is actually shown; a stale or destroyed
        // activity keeps its value.
        activity.pendingAction = -1;
        activity.showError(error);
      }
      return;
    }
    }
  }
}
