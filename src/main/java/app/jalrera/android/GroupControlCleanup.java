/*
 * Small callback that fills several roles, with its target and mode deciding the behaviour. As a
 * vault operation, it syncs every open group and then drops queued outgoing control packets
 * addressed to a revoked device. As an accessibility command, it runs its target. As an insets
 * listener, it pads a photo layout or a dialog root so its content clears the system bars, cutouts
 * and the keyboard.
 */
package app.jalrera.android;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import app.jalrera.crypto.SecureVault;

import java.util.List;
import java.util.UUID;

public final class GroupControlCleanup implements SecureVault.Operation, AccessibilityViewCommand, OnApplyWindowInsetsListener {
    public final int mode;
    public final Object target;

    public GroupControlCleanup( Object target, int mode) { this.target = target; this.mode = mode; }

    @Override public Object execute() {
        // execute() ignores mode, and target must be a GroupController.
        GroupController controller = (GroupController) target;
        for (UUID conversationId : controller.openGroupIds()) controller.syncGroup(conversationId);
        // Each queued control under group-control-out/ is checked against its recipient's user and
        // device id. A revoked recipient has its queued record removed along with its packet.
        for (String marker : controller.vault.names("group-control-out/")) {
            GroupChat.QueuedControl control = controller.read(GroupChat.QueuedControl.class, marker);
            if (control != null && controller.session.identities.isRevoked(
                    control.packet().recipientId(), control.packet().recipientDeviceId())) {
                // The packet key comes from the control's marker, with the group-mark/ prefix
                // swapped for group-packet/, so both stored records are removed together.
                controller.vault.remove(marker); controller.vault.remove(control.marker().replace("group-mark/", "group-packet/"));
            }
        }
        return null;
    }

    /**
     * Every mode runs its target and returns true. Mode 1 expects a ResultPoster and all others a
     * ContactActionTask.
     */
    @Override public boolean perform(View v, AccessibilityViewCommand.CommandArguments arguments) {
        switch (mode) {
            case 1: {
                ResultPoster poster = (ResultPoster) target;
                poster.run(); return true;
            }
            case 2: {
                ContactActionTask task = (ContactActionTask) target;
                task.run(); return true;
            }
            case 3: {
                ContactActionTask task = (ContactActionTask) target;
                task.run(); return true;
            }
            default: {
                ContactActionTask task = (ContactActionTask) target;
                task.run(); return true;
            }
        }
    }

    @Override public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        switch (mode) {
            // Mode 5 expects a LinearLayout target, and every other mode expects an
            // AlertDialogWrapper.
            case 5: {
                LinearLayout root = (LinearLayout) target;
                int openCount = RemotePhotosActivity.instanceCount;
                // System bars and display cutout are combined, so the layout clears both on every
                // edge.
                Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                root.setPadding(bars.left, bars.top, bars.right, bars.bottom); return windowInsets;
            }
            default: {
                AlertDialogWrapper dialog = (AlertDialogWrapper) target;
                Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                int ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                // Bottom padding follows the taller of the bar and ime insets. For example, bars.bottom
                // 48 and ime 800 give 800 plus dp(26).
                int bottom = Math.max(bars.bottom, ime);
                // Horizontal padding adds dp(22) to each side inset, while the top padding is a
                // fixed dp(8) that ignores the top inset.
                dialog.root.setPadding(
                        dialog.units.dp(22) + bars.left, dialog.units.dp(8),
                        dialog.units.dp(22) + bars.right, dialog.units.dp(26) + bottom);
                return windowInsets;
            }
        }
    }
}
