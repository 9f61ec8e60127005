/*
 * Wires a shown dialog's positive button, with the case chosen by kind and the three Object slots
 * cast to the types that case expects. Kinds 1, 2, 3 and any kind above 4 start with the button
 * disabled and give a checkbox a listener that turns it back on, then attach a click handler built
 * from the same objects. Kinds 0 and 4 leave the button enabled and only attach the handler. The
 * first constructor fixes kind 1, so its argument order already matches the relay case.
 */
package app.jalrera.android;

import android.content.DialogInterface;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
  public final int kind;
  public final MainActivity activity;
  public final AlertDialogWrapper dialog;
  public final Object first, second, third;

  public DialogShowListener2(
      final MainActivity activity,
      final AlertDialogWrapper dialog,
      final MaterialCheckBox third,
      final Ui.Field first,
      final ChatSession second) {
    this.kind = 1;
    this.activity = activity;
    this.dialog = dialog;
    this.third = third;
    this.first = first;
    this.second = second;
  }

  public DialogShowListener2(
      final MainActivity activity,
      final AlertDialogWrapper dialog,
      final Object first,
      final Object second,
      final Object third,
      final int kind) {
    this.kind = kind;
    this.activity = activity;
    this.dialog = dialog;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public final void onShow(DialogInterface dialog) {
    var activity = this.activity;
    var alertDialog = this.dialog;
    switch (kind) {
    case 0:
      var input = (Ui.Field) first;
      var history = (ChatSession) second;
      var conversation = (ChatEngine.Peer) third;
      // Kind 0: first is the name field, second the session, third the peer; the button stays
      // enabled and the click goes to NameDialogClickListener mode 0.
      alertDialog.positiveButton().setOnClickListener(new NameDialogClickListener(0, conversation, history, activity, input));
      break;
    case 1:
      var allowRelay = (MaterialCheckBox) third;
      var relayInput = (Ui.Field) first;
      var relayHistory = (ChatSession) second;
      var relayButton = alertDialog.positiveButton();
      // Off until the relay checkbox changes; its listener gets the button so it can enable it
      // again.
      relayButton.setEnabled(false);
      allowRelay.setOnCheckedChangeListener(new EnableWhileCheckedListener(relayButton, 0));
      relayButton.setOnClickListener(new NameDialogClickListener(activity, allowRelay, relayInput, relayHistory));
      break;
    case 2:
      var ready = (MaterialCheckBox) first;
      var readyHistory = (ChatSession) second;
      var readyConversation = (GroupChat.Conversation) third;
      var readyButton = alertDialog.positiveButton();
      readyButton.setEnabled(false);
      // Enabling here also needs the session's groups to allow managing the conversation, checked
      // inside EnableOnCheckListener.
      ready.setOnCheckedChangeListener(new EnableOnCheckListener(readyButton, readyHistory, readyConversation));
      readyButton.setOnClickListener(new NameDialogClickListener(1, readyConversation, readyHistory, activity, ready));
      break;
    case 3:
      var strangerRequests = (MaterialCheckBox) first;
      var strangerHistory = (ChatSession) second;
      var stranger = (ChatEngine.Peer) third;
      var strangerButton = this.dialog.positiveButton();
      strangerButton.setEnabled(false);
      strangerRequests.setOnCheckedChangeListener(new EnableWhileCheckedListener(strangerButton, 1));
      // The confirm handler also receives the dialog, unlike the relay and ready cases.
      strangerButton.setOnClickListener(new DialogConfirmClickListener(activity, strangerRequests, strangerHistory, stranger, this.dialog));
      break;
    case 4:
      input = (Ui.Field) first;
      var message = (ChatEngine.Entry) second;
      var peer = (ChatEngine.Peer) third;
      var forwardButton = alertDialog.positiveButton();
      // Forwarding has no checkbox, so the button is usable at once and the handler gets the
      // field, dialog, entry and peer.
      forwardButton.setOnClickListener(new DialogConfirmClickListener(activity, input, alertDialog, message, peer, 0));
      break;
    // Reached by any kind from 5 up: first is the checkbox, second the session and third the
    // Runnable given to the confirm handler.
    default:
      var checked = (MaterialCheckBox) first;
      var caller = (ChatSession) second;
      var task = (Runnable) third;
      var dialogButton = alertDialog.positiveButton();
      dialogButton.setEnabled(false);
      // This checkbox listener is built from the dialog itself rather than from the button.
      checked.setOnCheckedChangeListener(new CheckEnabledListener(alertDialog, 1));
      alertDialog.positiveButton().setOnClickListener(new DialogConfirmClickListener(activity, caller, checked, alertDialog, task));
  }
  }
}
