package app.jalrera.android;

/**
 * One Runnable for several deferred jobs, picked by kind. The two-argument constructor always uses
 * kind 0.
 */
public final class DeferredTask implements Runnable {
  public final int kind;
  public final Object target;
  public final int secondary;
  public final Object value;

  public DeferredTask(MainActivity context, int secondary, Object value, int kind) {
    this.kind = kind;
    this.target = context;
    this.secondary = secondary;
    this.value = value;
  }

  public DeferredTask(
      final AlertDialogWrapper first,
      final DialogButtons.Action secondary,
      final int tertiary) {
    this.kind = 0;
    this.target = first;
    this.value = secondary;
    this.secondary = tertiary;
  }

  @Override
  public final void run() {
    switch (kind) {
    case 0: {
      var ctx = (AlertDialogWrapper) target;
      var action = (DialogButtons.Action) value;
      var factory = secondary;
      // The flag is cleared before dismissing, and the listener runs only after the dialog is
      // dismissed.
      ctx.lockedOpen = false;
      ctx.dismiss();
      if (action.listener() != null) {
        action.listener().onClick(ctx, factory);
      }
      return;
    }
    case 1: {
      var ctx = (MainActivity) target;
      var secondary = this.secondary;
      var factory = (Runnable) value;
      // A task from an older screen token does nothing and leaves deferredScheduled as it is.
      if (ctx.active && secondary == ctx.generation) {
        ctx.deferredScheduled = false;
        factory.run();
      }
      return;
    }
    default: {
      var ctx = (MainActivity) target;
      var secondary = this.secondary;
      var factory = (Exception) value;
      // The error is dropped once the activity is destroyed or the screen has changed.
      if (ctx.active && !ctx.isDestroyed() && secondary == ctx.generation) {
        ctx.pendingAction = -1;
        ctx.showError(factory);
      }
      return;
    }
    }
  }
}
