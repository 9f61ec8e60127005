package app.jalrera.android;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import app.jalrera.crypto.ChatEnvelope;
import app.jalrera.crypto.SecureVault;

import java.util.List;
import java.util.UUID;

/**
 * Mode picks the behaviour of each callback and the type target is cast to.
 */
public final class GroupControlCleanup implements SecureVault.Operation, AccessibilityViewCommand, OnApplyWindowInsetsListener {
    public final int mode;
    public final Object target;

    public GroupControlCleanup( Object target, int mode) { this.target = target; this.mode = mode; }

    @Override public Object execute() {
        // execute() ignores mode, and target must be a GroupController.
        GroupController c = (GroupController) target;
        // Every queued group conversation is synced before outgoing controls are pruned.
        for (UUID conversationId : c.openGroupIds()) c.syncGroup(conversationId);
        for (String marker : c.vault.names("group-control-out/")) {
            GroupChat.QueuedControl control = (GroupChat.QueuedControl) c.read(GroupChat.QueuedControl.class, marker);
            // Only controls addressed to a revoked recipient device are dropped. Markers that load
            // as null are left in place.
            if (control != null && c.session.identities.isRevoked(
                    control.packet().recipientId(), control.packet().recipientDeviceId())) {
                // Removes the marker and also the packet, whose name is the control's marker with
                // group-mark/ swapped for group-packet/.
                c.vault.remove(marker); c.vault.remove(control.marker().replace("group-mark/", "group-packet/"));
            }
        }
        return null;
    }

    /**
     * Every mode runs its target and returns true. Mode 1 expects a ResultPoster and all others a
     * PeerActionTask2.
     */
    @Override public boolean perform(View v, AccessibilityViewCommand.CommandArguments arguments) {
        switch (mode) {
            case 1: {
                ResultPoster message = (ResultPoster) target;
                ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
                message.run(); return true;
            }
            case 2: {
                PeerActionTask2 task = (PeerActionTask2) target;
                ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
                task.run(); return true;
            }
            case 3: {
                PeerActionTask2 task = (PeerActionTask2) target;
                ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
                task.run(); return true;
            }
            default: {
                PeerActionTask2 task = (PeerActionTask2) target;
                ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
                task.run(); return true;
            }
        }
    }

    /**
     * Mode 5 pads a root layout with the bar insets, and any other mode pads a dialog wrapper. The
     * insets are returned as they came in.
     */
    @Override public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        switch (mode) {
            case 5: {
                LinearLayout root = (LinearLayout) target;
                int openCount = RemotePhotosActivity.instanceCount;
                Insets bars = windowInsets.getInsets(135);
                root.setPadding(bars.left, bars.top, bars.right, bars.bottom); return windowInsets;
            }
            default: {
                AlertDialogWrapper dialog = (AlertDialogWrapper) target;
                Insets bars = windowInsets.getInsets(135);
                int ime = windowInsets.getInsets(8).bottom;
                // Bottom padding follows the taller of the bar and ime insets. For example, bars.bottom
                // 48 and ime 800 give 800 plus dp(26).
                int bottom = Math.max(bars.bottom, ime);
                dialog.root.setPadding(
                        dialog.units.dp(22) + bars.left, dialog.units.dp(8),
                        dialog.units.dp(22) + bars.right, dialog.units.dp(26) + bottom);
                return windowInsets;
            }
        }
    }
}
