/*
 * A single object, configured by kind, acts as an activity-result callback, a window-insets
 * listener and a runnable for MainActivity. Results are routed by kind: 1 is a permission request,
 * 2 a multi-image pick, and anything else a single picked Uri. Each route updates the activity's
 * picker state, then shows the signed-out screen when there is no session or continues the flow.
 * The insets listener and run() ignore kind.
 */
package app.jalrera.android;

import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MainActivityCallbacks implements ThrowingRunnable, ActivityResultCallback, OnApplyWindowInsetsListener {
    public final int kind;
    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object value) {
        switch (kind) {
            case 1 -> {
                MainActivity activity = this.activity;
                Map permissionResults = (Map) value;
                // The pending flag is cleared before the active check, so a result that arrives
                // while the activity is inactive still ends the request. The permission map itself
                // is never read.
                activity.permissionRequestPending = false;
                if (activity.active) {
                    if (activity.session == null)
                        activity.showSignedOut();
                    else
                        activity.resumeAfterPermissions();
                }
            }
            case 2 -> {
                MainActivity activity = this.activity;
                List incoming = (List) value;
                // A null or empty list leaves all picker state untouched.
                if (incoming != null && !incoming.isEmpty()) {
                    // Keep the first six; the rest is only counted.
                    activity.pickedImages = new ArrayList<>(incoming.subList(0,
                            Math.min(incoming.size(), 6)));
                    // For example, 9 picked images keep the first 6 and record an overflow of 3.
                    activity.pickedImagesOverflow = incoming.size() - activity.pickedImages.size();
                    if (activity.session == null)
                        activity.showSignedOut();
                    else
                        activity.sendPickedImages();
                }
            }
            default -> {
                MainActivity activity = this.activity;
                Uri uri = (Uri) value;
                // A null Uri means nothing was picked, so only pendingPick is cleared.
                if (uri == null) {
                    activity.pendingPick = null;
                } else {
                    activity.pickedUri = uri;
                    if (activity.session == null)
                        activity.showSignedOut();
                    else
                        activity.uploadPickedPhoto();
                }
            }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Stores the union of system-bar, keyboard and cutout insets, then applies them to the
        // content root.
        activity.safeInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.ime() | WindowInsetsCompat.Type.displayCutout());
        activity.applySafeInsets(activity.contentRoot);
        // This is the keyboard height net of the navigation bar. For example, an IME bottom of 900
        // and a bar bottom of 48 give 852. Values at or below dp(120) keep the last height, so a
        // hidden keyboard (0 - 48) never overwrites it.
        int tall = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                - insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        if (tall > activity.dp(120))
            activity.keyboardHeight = tall;
        // A pending keyboard-hide step is completed here as soon as the insets report the IME
        // hidden.
        if (activity.awaitingKeyboardHide && !insets.isVisible(WindowInsetsCompat.Type.ime()))
            activity.afterKeyboardHidden();
        // The insets are returned as received, not consumed.
        return insets;
    }

    @Override
    public void run() {
        // Without a session there is nothing to call. Otherwise a DELETE goes to /devices/push
        // with no body and a Void result.
        if (activity.session != null)
            activity.session.api.call("DELETE", "/devices/push", null,
                    Void.class);
    }
}
