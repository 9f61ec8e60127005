package app.jalrera.android;

import android.content.DialogInterface;

import java.util.UUID;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialogWrapper dialog;
    public final ChatSession session;
    public final UUID conversationId;
    public final Ui.Field first;
    public final Ui.Field second;
    public final boolean enabled;

    public DialogShowListener(ChatSession session, MainActivity activity, AlertDialogWrapper dialog, Ui.Field first, Ui.Field second, UUID conversationId, boolean enabled) {
        this.activity = activity;
        this.dialog = dialog;
        this.session = session;
        this.conversationId = conversationId;
        this.first = first;
        this.second = second;
        this.enabled = enabled;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AlertDialogWrapper dialog = this.dialog;
        // The listener is attached only once the dialog is shown, since the button comes from the
        // shown dialog. All fields pass unchanged to MainTask2.
        dialog.positiveButton().setOnClickListener(
                new DeleteAccountClickListener(
                        this.session, this.activity, dialog, this.first, this.second, this.conversationId, this.enabled));

    }
}
