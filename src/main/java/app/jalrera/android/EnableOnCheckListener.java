/*
 * Keeps a dialog button enabled only while its checkbox is ticked and the session's groups allow
 * managing the given conversation; unticking always disables it.
 */
package app.jalrera.android;

import android.widget.Button;
import android.widget.CompoundButton;

public final class EnableOnCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Button button;
    public final ChatSession chat;
    public final GroupChat.Conversation conversation;

    public EnableOnCheckListener(
            final Button button,
            final ChatSession chat,
            final GroupChat.Conversation conversation) {
      this.button = button;
      this.chat = chat;
      this.conversation = conversation;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton view, final boolean checked) {
      // canManage is asked again on each change, and not at all when unticked because the && stops
      // at a false checked.
      button.setEnabled(
          checked
              && chat.groups.canManage(conversation));
    }
  }
