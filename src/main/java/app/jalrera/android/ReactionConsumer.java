/*
 * Consumer with two roles chosen by kind. Kind 0 receives the emoji picked for a message, records
 * it as a pending choice, redraws the entry and submits a ReactionTask. Any other kind receives
 * the exception from a sign-in attempt and decides between showing the error and resetting the
 * session.
 */
package app.jalrera.android;

import android.content.Context;

import java.util.Objects;
import java.util.function.Consumer;

public final class ReactionConsumer implements Consumer {
  public final int kind;
  public final MainActivity activity;
  public final Object target;
  public final Object extra;

  public ReactionConsumer(MainActivity activity, Object target, Object extra, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.target = target;
    this.extra = extra;
  }

  @Override
  public void accept(Object param) {
    switch (kind) {
      case 0: {
        MainActivity activity = this.activity;
        ChatEngine.Peer peer = (ChatEngine.Peer) target;
        ChatEngine.Entry entry = (ChatEngine.Entry) extra;
        String emoji = (String) param;
        ChatSession session = activity.session;
        // The pick is ignored unless the activity is active, has a session, still shows this
        // peer's chat, and the message has not expired.
        if (activity.active
            && session != null
            && peer.userId().equals(activity.openPeerId)
            && entry.expiresAt() > System.currentTimeMillis()) {
          MainActivity.ReactionChoice previous =
              (MainActivity.ReactionChoice) activity.reactionChoices.get(entry.id());
          // Only one save per message at a time: a previous choice still marked as saving blocks a
          // new pick.
          if (previous != null && previous.saving()) {
            activity.showToast("Still saving your reaction. Try again in a moment.");
          } else {
            // The new choice is stored with saving set to true and the entry is redrawn before the
            // background task starts, so the pick appears at once. The earlier choice is also
            // passed to the task.
            MainActivity.ReactionChoice choice =
                new MainActivity.ReactionChoice(0, entry.expiresAt(), emoji, true);
            activity.reactionChoices.put(entry.id(), choice);
            activity.refreshEntry(peer, entry.id());
            final int generation = activity.generation;
            activity.submit(
                new ReactionTask(activity, session, generation, entry, emoji, choice, previous, peer));
          }
        }
      }
        return;
      default: {
        MainActivity activity = this.activity;
        AuthAttempt attempt = (AuthAttempt) target;
        ChatSession session = (ChatSession) extra;
        Exception error = (Exception) param;
        // signingIn is cleared on every failure path.
        activity.signingIn = false;
        // When the attempt has already got a user id, the error is only shown, even if it is a
        // 401.
        if (attempt.userId != null) {
          activity.setBusy(false);
          activity.showError(error);
        } else if (error instanceof HttpException && ((HttpException) error).statusCode == 401) {
          activity.getSharedPreferences("preferences", Context.MODE_PRIVATE)
              .edit()
              .putBoolean("google-reset-pending", true)
              .apply();
          Objects.requireNonNull(session);
          activity.runThen(new SessionCloseTask(session, 7), new SessionCallback(16, session, activity));
        } else {
          activity.setBusy(false);
          activity.showError(error);
        }
      }
        return;
    }
  }
}
