/*
 * Handles the confirm button of three dialogs, chosen by mode, with target and field cast per
 * case. Mode 0 renames a peer through VaultTask mode 17, mode 1 runs GroupInviteTask mode 1 for a
 * group when the checkbox is ticked, and mode 2 creates a group from a typed name through
 * AccountTask. Each case starts its work with activity.runTask and a completion task, and a
 * rejected name is shown as an error on the field without starting anything.
 */
package app.jalrera.android;

import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

import shared.RecordHelpers;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class NameDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object field;
    public final ChatSession owner;
    public final Object target;

    /**
     * Each case casts target and field accordingly.
     */
    public NameDialogClickListener(int mode, Object target, ChatSession owner, MainActivity activity, Object field) {
        this.mode = mode;
        this.activity = activity;
        this.field = field;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                ChatEngine.Peer peer = (ChatEngine.Peer) this.target;
                Ui.Field field = (Ui.Field) this.field;
                ChatSession session = this.owner;

                String name = field.input().getText().toString().strip();
                // The name is rejected when it is empty after strip or holds any ISO control
                // character.
                if (name.isEmpty() || name.codePoints().anyMatch(c -> Character.isISOControl(c))) {
                    field.layout().setError("Enter a name of 1-40 characters");
                    return;
                }
                // A valid name clears any earlier error before the rename starts.
                field.layout().setError(null);
                activity.runTask(new VaultTask(session, peer, name, 17),
                        new MainActivityTask2(activity, 10));
                return;
            }
            case 1: {
                GroupChat.Conversation conversation = (GroupChat.Conversation) this.target;
                MaterialCheckBox toggle = (MaterialCheckBox) this.field;
                ChatSession session = this.owner;
                // Nothing happens when the box is unchecked or the session no longer lists the
                // conversation in its groups.
                if (toggle.isChecked() && session.groups.contains(conversation)) {
                    activity.runTask(new GroupInviteTask(session, conversation, 1),
                            new MainTask(3, activity, conversation));
                }
                return;
            }
            default: {
                MaterialCheckBox toggle = (MaterialCheckBox) this.target;
                Ui.Field field = (Ui.Field) this.field;
                ChatSession session = this.owner;

                if (toggle.isChecked()) {
                    String name = field.input().getText().toString().strip();
                    if (name.isEmpty() || name.codePoints().anyMatch(c -> Character.isISOControl(c))) {
                        field.layout().setError("Enter a name of 1-64 characters");
                        return;
                    }
                    // With the groups feature off, a valid name is dropped with no error shown.
                    if (!activity.featureEnabled(FeatureFlag.GROUPS)) {
                        return;
                    }
                    // The same reference goes to AccountTask and to MainTask mode 9, so both tasks
                    // work on one shared holder.
                    var reserved = new AtomicReference<>();
                    activity.runTask(new AccountTask(reserved, session, name, 0),
                            new MainTask(9, activity, reserved));
                }
                return;
            }
        }
    }

    /**
     * Fixes mode 2, storing the checkbox as target and the name field as field to match what the
     * default case casts.
     */
    public NameDialogClickListener(MainActivity activity, MaterialCheckBox toggle, Ui.Field field, ChatSession owner) {
        this.mode = 2;
        this.activity = activity;
        this.target = toggle;
        this.field = field;
        this.owner = owner;
    }
}
