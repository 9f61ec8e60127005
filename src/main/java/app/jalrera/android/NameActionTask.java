/*
 * Handles three name steps by kind: kind 0 checks a typed display name and starts an account
 * change, kind 1 refreshes the shown name, field and avatar, and other kinds ask to confirm a
 * group action whose title sits in field. Kind 0 chains into kind 1 by handing runFieldTask a new
 * kind 1 task as its follow-up. The Object slots are cast per kind, so field, view and layout must
 * hold the types each case expects.
 */
package app.jalrera.android;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public final class NameActionTask implements Runnable {
  public final MainActivity activity;
    public final ChatSession chat;
    public final int kind;
    public final Object field, view, layout;

  public NameActionTask(
      final MainActivity activity,
      final TextView view,
      final ChatSession chat,
      final Ui.Field field,
      final LinearLayout layout) {
    this.kind = 1;
    this.activity = activity;
    this.view = view;
    this.chat = chat;
    this.field = field;
    this.layout = layout;
  }

  public NameActionTask(
      final MainActivity activity,
      final Object field,
      final ChatSession chat,
      final Object view,
      final Object layout,
      final int kind) {
    this.kind = kind;
    this.activity = activity;
    this.field = field;
    this.chat = chat;
    this.view = view;
    this.layout = layout;
  }

  @Override
  public final void run() {
    switch (kind) {
    case 0:
      var input = (Ui.Field) field;
      var nameView = (TextView) view;
      var actionsLayout = (LinearLayout) layout;
      // Trimming walks code points, so surrogate pairs are stepped over whole; e.g. "  Ana " gives
      // start 2, end 5 and the name "Ana".
      final var entered = input.input().getText().toString();
      int start = 0, end = entered.length();
      while (start < end && Character.isWhitespace(entered.codePointAt(start))) {
        start += Character.charCount(entered.codePointAt(start));
      }
      while (end > start && Character.isWhitespace(entered.codePointBefore(end))) {
        end -= Character.charCount(entered.codePointBefore(end));
      }
      final var name = entered.substring(start, end);
      // An empty result, or any code point that ControlCharFilter matches, keeps the dialog open
      // with an error on the field.
      if (name.isEmpty() || name.codePoints().anyMatch(new ControlCharFilter())) {
        input.layout().setError("Enter a name of 1-40 characters");
      } else {
        activity.runFieldTask(
            input,
            new AccountChangeOperation(chat, name, 1),
            new NameActionTask(activity, nameView, chat, input, actionsLayout));
      }
      break;
    case 1:
      var nameView1 = (TextView) view;
      var input1 = (Ui.Field) field;
      ViewGroup actionsLayout1 = (LinearLayout) layout;
      nameView1.setText(chat.displayName());
      input1.input().setText(chat.displayName());
      // The view at index 0 is replaced by a fresh 52-size avatar for the new name, keeping its
      // position in the layout.
      actionsLayout1.removeViewAt(0);
      actionsLayout1.addView(
          activity.avatarView(chat.account.userId(), chat.displayName(), 52, UiFactory.accentColor), 0);
      break;
    default:
      var title = (String) field;
      var conversation = (GroupChat.Conversation) view;
      var groupId = (UUID) layout;
      activity.dismissPopups();
      var builder = new DialogBuilder(activity);
      builder.title = title + "?";
      // Owners see the group-wide loss warning; everyone else sees the local-removal text.
      builder.message =
          chat.groups.isOwner(conversation)
              ? "Everyone will lose access to this group. This action cannot be undone."
              : "Your local group content will be removed. A new invitation is required to rejoin.";
      builder.setNegativeButton("Cancel", null);
      // The same title labels the confirm button, and the report listener gets the group id taken
      // from layout.
      builder.setPositiveButton(title, new ReportDialogClickListener(activity, chat, conversation, groupId));
      activity.showDialog(new AlertDialogWrapper(builder));
    }
  }
}
