package app.jalrera.android;

import android.widget.TextView;

import java.util.UUID;
import java.util.function.Function;

public final class ChatFunction implements Function {
  public ChatFunction(Object context, int kind) {
    this.kind = kind;
    this.context = context;
  }

  @Override
  public Object apply(Object value) {
    switch (kind) {
      case 0 -> {
        var snapshot = (GroupChat.Snapshot) context;
        // True when the control was sent by anyone but the group owner.
        return !((GroupChat.Control) value).senderId().equals(snapshot.ownerId());
      }
      case 1 -> {
        var peerId = (UUID) value;
        return ((BlockList) context).isBlocked(peerId);
      }
      default -> {
        var activity = (MainActivity) context;
        TextView view = activity.ui.label("", 10, 500, activity.textColor);
        // 17 is Gravity.CENTER.
        view.setGravity(17);
        // Leaves 28 dp of space below the text.
        view.setPadding(0, 0, 0, activity.dp(28));
        return view;
      }
    }
  }

  public final int kind;
  public final Object context;
}
