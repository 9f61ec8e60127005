/*
 * Builds one of two dialogs for a single message: kind 0 shows an info list, and any other kind
 * shows a delete menu. Info rows are added to a column from the activity, which then becomes the
 * DialogBuilder's custom view. The delete menu shares a one-element array with its
 * DismissAndRunTask items, and the array is filled only as the dialog is created, so each item can
 * reach the dialog that holds it when tapped.
 */
package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;

import java.time.Instant;
import java.time.ZoneId;

public final class MessageMenuTask implements Runnable {
  public final MainActivity activity;
  public final ChatEngine.Peer peer;
  public final ChatEngine.Entry entry;
  public final int kind;

  public MessageMenuTask(MainActivity activity, ChatEngine.Peer peer, ChatEngine.Entry entry, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.peer = peer;
    this.entry = entry;
  }

  @Override
  public final void run() {
    switch (kind) {
    case 0:
      // Medium date with short time in the default locale, used for every time shown in the info
      // list.
      final var stamp =
          java.time.format.DateTimeFormatter.ofLocalizedDateTime(
                  java.time.format.FormatStyle.MEDIUM, java.time.format.FormatStyle.SHORT)
              .withLocale(java.util.Locale.getDefault());
      final var once = entry.expiry() == ChatEnvelope.Expiry.VIEW_ONCE;
      final var info = activity.newColumn();
      info.setPadding(activity.dp(2), activity.dp(2), activity.dp(2), activity.dp(8));
      var detailsActivity = activity;
      // The send or receive time is not stored; it is recovered as expiry minus lifetime, e.g.
      // expiresAt 1,000,000 with a 60,000 ms lifetime gives 940,000.
      detailsActivity.addInfoRow(
          info,
          entry.outgoing() ? "Sent" : "Received",
          stamp.format(
              Instant.ofEpochMilli(entry.expiresAt() - entry.expiry().milliseconds)
                  .atZone(ZoneId.systemDefault())));
      if (entry.outgoing()) {
        final String state;
        // QUEUED shows as Sent, and any state not listed, including unknown ones, shows as
        // Sending.
        switch (entry.state()) {
        case "QUEUED":
          state = "Sent";
          break;
        case "DELIVERED":
          state = "Delivered";
          break;
        case "READ":
          state = "Read";
          break;
        default:
          state = "Sending";
          break;
        }
        var transferActivity = activity;
        transferActivity.addInfoRow(info, "Status", state);
      }
      var lifetimeActivity = activity;
      // View-once messages still carry a latest expiry, which is shown after the on-open
      // condition.
      lifetimeActivity.addInfoRow(
          info,
          "Disappears",
          once
              ? "When it is opened, or at the latest "
                  + stamp.format(
                      Instant.ofEpochMilli(entry.expiresAt())
                          .atZone(ZoneId.systemDefault()))
              : stamp.format(
                  Instant.ofEpochMilli(entry.expiresAt()).atZone(ZoneId.systemDefault())));
      if (entry.edited()) {
        var editedActivity = activity;
        editedActivity.addInfoRow(info, "Edited", "Yes");
      }
      // Reaction rows are added only when that side has reacted.
      if (entry.reactionMine() != null) {
        var yourReactionActivity = activity;
        yourReactionActivity.addInfoRow(info, "Your reaction", entry.reactionMine());
      }
      if (entry.reactionTheirs() != null) {
        var theirReactionActivity = activity;
        theirReactionActivity.addInfoRow(
            info, peer.name() + "'s reaction", entry.reactionTheirs());
      }
      var detailsDialog = new DialogBuilder(activity);
      detailsDialog.title = "Message info";
      detailsDialog.customView = info;
      detailsDialog.setPositiveButton("Close", null);
      activity.showDialog(new AlertDialogWrapper(detailsDialog));
      break;
    default:
      final var canDeleteForEveryone = canDeleteForEveryone();
      // Empty until the dialog is built at the end of this case; the menu items read it only when
      // tapped.
      final AlertDialogWrapper[] dialogRef = new AlertDialogWrapper[1];
      final var types = activity.newColumn();
      var host = activity;
      // Delete for everyone comes first, with a divider, and only when allowed; Delete for me is
      // always offered.
      if (canDeleteForEveryone) {
        types.addView(
            host.menuItem(
                R.drawable.ic_trash_2,
                "Delete for everyone",
                UiFactory.dangerColor,
                new DismissAndRunTask(activity, dialogRef, entry, peer, 0)));
        types.addView(host.ui.divider());
      }
      types.addView(
          host.menuItem(
              R.drawable.ic_trash_2,
              "Delete for me",
              UiFactory.dangerColor,
              new DismissAndRunTask(activity, dialogRef, entry, peer, 1)));
      var typesDialog = new DialogBuilder(activity);
      typesDialog.title = "Delete message?";
      typesDialog.message =
          canDeleteForEveryone
              ? "Delete for everyone removes it from both phones. Delete for me removes it from this phone only."
              : "This removes it from this phone only.";
      typesDialog.customView = types;
      typesDialog.setNegativeButton("Cancel", null);
      host.showDialog((dialogRef[0] = new AlertDialogWrapper(typesDialog)));
    }
  }

  // Only unexpired outgoing direct messages can be deleted for everyone.
  private boolean canDeleteForEveryone() {
    // A null groupEpoch marks a direct message, and expiry is judged by the device clock at the
    // moment the menu opens.
    return entry.groupEpoch() == null
        && entry.outgoing()
        && entry.expiresAt() > System.currentTimeMillis();
  }
}
