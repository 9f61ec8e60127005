/*
 * Once the options dialog is shown, attaches a confirm handler to its positive button that
 * receives the selection flags, the candidate list, the session and the group id. This listener
 * holds these values only to pass them on when the dialog appears.
 */
package app.jalrera.android;

import android.content.DialogInterface;

import java.util.List;
import java.util.UUID;

public final class OptionsShowListener implements DialogInterface.OnShowListener {
  public final MainActivity activity;
  public final AlertDialogWrapper dialog;
  public final boolean[] selected;
  /**
   * Raw list cast later by the confirm handler; it is passed through unchanged.
   */
  public final List candidates;
  public final ChatSession chat;
  public final UUID groupId;

  public OptionsShowListener(
      final MainActivity activity,
      final AlertDialogWrapper dialog,
      final boolean[] selected,
      final List candidates,
      final ChatSession chat,
      final UUID groupId) {
    this.activity = activity;
    this.dialog = dialog;
    this.selected = selected;
    this.candidates = candidates;
    this.chat = chat;
    this.groupId = groupId;
  }

  @Override
  public final void onShow(DialogInterface dialog) {
    // The same selected array is passed on, so selections changed after showing are visible to the
    // handler.
    this.dialog.positiveButton().setOnClickListener(new DialogConfirmClickListener(activity, selected, candidates, chat, groupId, 1));
  }
}
