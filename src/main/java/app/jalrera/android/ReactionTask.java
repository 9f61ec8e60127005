/*
 * Sends a reaction change through the session and undoes it on failure. Kind 1 sends the emoji,
 * passing the previous choice to an EntryResultConsumer; if sending throws at once, it posts a
 * kind 0 task with the exception to the activity's handler. Kind 0 puts newChoice back for the
 * entry when the map still holds oldChoice, refreshes the entry and its peer, and shows the error.
 * Both kinds do nothing unless the activity is active and its session and generation are the ones
 * captured at creation.
 */
package app.jalrera.android;

import java.io.Serializable;

public final class ReactionTask implements Runnable {
  public ReactionTask(MainActivity activity, ChatSession session, int generation, ChatEngine.Entry entry,
                      MainActivity.ReactionChoice oldChoice, MainActivity.ReactionChoice newChoice,
                      ChatEngine.Peer peer, Exception failure) {
    this.kind = 0;
    this.activity = activity;
    this.session = session;
    this.generation = generation;
    this.entry = entry;
    this.oldChoice = oldChoice;
    this.newChoice = newChoice;
    this.peer = peer;
    this.payload = failure;
  }

  public ReactionTask(MainActivity activity, ChatSession session, int generation, ChatEngine.Entry entry, String emoji,
                      MainActivity.ReactionChoice oldChoice, MainActivity.ReactionChoice newChoice,
                      ChatEngine.Peer peer) {
    this.kind = 1;
    this.activity = activity;
    this.session = session;
    this.generation = generation;
    this.entry = entry;
    this.payload = emoji;
    this.oldChoice = oldChoice;
    this.newChoice = newChoice;
    this.peer = peer;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0 -> {
        var failure = (Exception) payload;
        // Skip everything if the activity is inactive or the session or its generation changed since
        // the task was made.
        if (activity.active && activity.session == session && generation == activity.generation) {
          // Roll back only if no newer reaction replaced the one that failed
          if (activity.reactionChoices.get(entry.id()) == oldChoice) {
            // A null newChoice removes the entry's slot from the map instead of storing null.
            if (newChoice == null) {
              activity.reactionChoices.remove(entry.id());
            } else {
              activity.reactionChoices.put(entry.id(), newChoice);
            }
            activity.refreshEntry(peer, entry.id());
            activity.refreshPeer(peer);
          }
          // The error is shown even when the rollback was skipped because a newer choice was
          // already in place.
          activity.showError(failure);
        }
      }
      default -> {
        var emoji = (String) payload;
        if (activity.active && activity.session == session && generation == activity.generation) {
          try {
            session.sendReaction(entry, emoji, new EntryResultConsumer(activity, session, generation, entry, oldChoice));
          } catch (Exception raw) {
            // The follow-up keeps the same argument order, so in kind 0 oldChoice is the value
            // expected to be current and newChoice is the one restored.
            activity.handler.post(new ReactionTask(activity, session, generation, entry, oldChoice, newChoice, peer, raw));
          }
        }
      }
    }
  }

  // 0 reports a failed reaction change, 1 sends the reaction
  public final int kind;
  public final MainActivity activity;
  public final ChatSession session;
  public final int generation;
  public final ChatEngine.Entry entry;
  public final MainActivity.ReactionChoice oldChoice;
  public final MainActivity.ReactionChoice newChoice;
  public final ChatEngine.Peer peer;
  // The failure for kind 0, the emoji for kind 1
  public final Serializable payload;
}
