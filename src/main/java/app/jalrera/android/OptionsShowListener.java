package app.jalrera.android;

import android.content.DialogInterface;

import java.util.List;
import java.util.UUID;

/**
 * Sets the positive button's click handler once the dialog is shown.
 */
public final class OptionsShowListener implements DialogInterface.OnShowListener {
  public final MainActivity activity;
  public final AlertDialogWrapper dialog;
  public final boolean[] flags;
  public final List options;
  public final ChatSession chat;
  public final UUID id;

  public OptionsShowListener(
      final MainActivity activity,
      final AlertDialogWrapper dialog,
      final boolean[] selected,
      final List setAdminCandidates,
      final ChatSession chat,
      final UUID groupId) {
    this.activity = activity;
    this.dialog = dialog;
    this.flags = selected;
    this.options = setAdminCandidates;
    this.chat = chat;
    this.id = groupId;
  }

  @Override
  public final void onShow(DialogInterface dialog) {
    // The same flags array is passed on, so selections changed after showing are visible to the
    // handler.
    this.dialog.positiveButton().setOnClickListener(new DialogConfirmClickListener(activity, flags, options, chat, id, 1));
  }
}
