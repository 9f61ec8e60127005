/*
 * Reacts to dialog buttons by discarding drafts and starting background work. Kind 0 drops one
 * peer's drafts, kind 1 drops those of a list of peers, and both empty the message box when the
 * open conversation is affected, then queue a task whose result goes to a MainActivityTask2
 * callback. Kind 2 hands a list of ids and a position straight to a SessionCallback task.
 */
package app.jalrera.android;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Dialog button handler. Kinds 0 and 1 act only while the session, generation and unlock state match
 * those at creation.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
  /**
   * The generation argument is kept in generationOrPosition and compared with the activity's
   * generation at click time.
   */
  public DialogClickListener(MainActivity activity, ChatSession session, int generation, Object data, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.session = session;
    this.generationOrPosition = generation;
    this.data = data;
  }

  /**
   * This constructor always gives kind 2, so generationOrPosition holds the position rather than a
   * generation.
   */
  public DialogClickListener(MainActivity activity, ChatSession session, List<?> identifiers, int position) {
    this.kind = 2;
    this.activity = activity;
    this.session = session;
    this.data = identifiers;
    this.generationOrPosition = position;
  }

  @Override
  public void onClick(DialogInterface dialog, int i) {
    switch (kind) {
      case 0 -> {
        var peer = (ChatEngine.Peer) data;
        // Ignore clicks from a dialog that outlived its session
        if (activity.active
            && activity.session == session
            && generationOrPosition == activity.generation
            && !activity.locked) {
          activity.drafts.removeIf(new SameUserPredicate(peer, 3));
          // The visible input is cleared only when the discarded draft belongs to the conversation
          // that is open now, leaving text in other conversations alone.
          if (peer.userId().equals(activity.openPeerId)) {
            var view = activity.messageInput;
            if (view != null) {
              view.setText("");
            }
          }
          activity.runTask(new PeerOperation(session, peer, 4), new MainActivityTask2(activity, 6));
        }
      }
      case 1 -> {
        var peers = (ArrayList<ChatEngine.Peer>) data;
        if (activity.active
            && activity.session == session
            && generationOrPosition == activity.generation
            && !activity.locked) {
          // Gathering ids into a set gives one removeIf pass and the open-peer test fast lookups;
          // repeated peers collapse to a single id.
          var ids = new HashSet<UUID>();
          int count = peers.size();
          for (int index = 0; index < count; index++) {
            var peer = peers.get(index);
            ids.add(peer.userId());
          }
          activity.drafts.removeIf(new IdFilter(ids, 0));
          var currentPeerId = activity.openPeerId;
          // A null openPeerId means no conversation is open, so there is no input to clear.
          if (currentPeerId != null && ids.contains(currentPeerId)) {
            var view = activity.messageInput;
            if (view != null) {
              view.setText("");
            }
          }
          activity.runTask(new EntryStateSync(peers, session, 2), new MainActivityTask2(activity, 6));
        }
      }
      default -> {
        var ids = (List<UUID>) data;
        // No session or generation check here; the position is passed on to SessionCallback.
        activity.runTask(new SessionCallback(session, ids, generationOrPosition), new MainActivityTask2(activity, 17));
      }
    }
  }

  public final int kind;
  public final MainActivity activity;
  public final ChatSession session;
  public final int generationOrPosition;
  public final Object data;
}
