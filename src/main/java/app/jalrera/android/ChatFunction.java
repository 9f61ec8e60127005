/*
 * Maps one value by kind: kind 0 tells whether a group control was sent by someone other than the
 * snapshot's owner, kind 1 asks the block list whether a peer id is blocked, and any other kind
 * ignores its input and builds a centred, bottom-padded label for the target activity.
 */
package app.jalrera.android;

import android.view.Gravity;
import android.widget.TextView;

import java.util.UUID;
import java.util.function.Function;

public final class ChatFunction implements Function {
  public ChatFunction(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public Object apply(Object value) {
    switch (kind) {
      case 0 -> {
        var snapshot = (GroupChat.Snapshot) target;
        return !((GroupChat.Control) value).senderId().equals(snapshot.ownerId());
      }
      case 1 -> {
        var peerId = (UUID) value;
        return ((BlockList) target).isBlocked(peerId);
      }
      default -> {
        var activity = (MainActivity) target;
        TextView view = activity.ui.label("", 10, 500, activity.textColor);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 0, 0, activity.dp(28));
        return view;
      }
    }
  }

  public final int kind;
  public final Object target;
}
